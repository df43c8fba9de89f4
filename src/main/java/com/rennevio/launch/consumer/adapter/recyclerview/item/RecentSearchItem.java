package com.rennevio.launch.consumer.adapter.recyclerview.item;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One earlier search of the device. date_of_journey is "yyyy-MM-dd"; the request parses it with
 * that date format.
 */
public class RecentSearchItem {

    @SerializedName("from_city")
    private String fromCity;

    @SerializedName("to_city")
    private String toCity;

    @SerializedName("date_of_journey")
    private Date dateOfJourney;

    public String getFromCity() {
        return fromCity;
    }

    public String getToCity() {
        return toCity;
    }

    public Date getDateOfJourney() {
        return dateOfJourney;
    }
}
