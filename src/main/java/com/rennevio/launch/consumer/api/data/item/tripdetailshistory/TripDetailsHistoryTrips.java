/*
 * Maps the JSON "list" array of a trip history reply to TripDetailsHistoryDetailList items; it
 * stays null when the key is absent.
 */
package com.rennevio.launch.consumer.api.data.item.tripdetailshistory;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TripDetailsHistoryTrips {

    @SerializedName("list")
    private List<TripDetailsHistoryDetailList> list;

    public List<TripDetailsHistoryDetailList> getList() {
        return list;
    }
}
