package com.rennevio.launch.consumer.api.data.item.handshake;

import com.google.gson.annotations.SerializedName;

/**
 * A city of the handshake; is_top marks the cities shown in the top-city grid.
 */
public class City {

    @SerializedName("city_id")
    private String cityId;

    @SerializedName("city_name")
    private String cityName;

    @SerializedName("is_top")
    private boolean top;

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public boolean isTop() {
        return top;
    }
}
