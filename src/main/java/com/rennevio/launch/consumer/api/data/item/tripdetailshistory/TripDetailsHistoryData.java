/*
 * Holds the "trips" object of a trip history reply, which in turn wraps the list of orders.
 */
package com.rennevio.launch.consumer.api.data.item.tripdetailshistory;

import com.google.gson.annotations.SerializedName;

public class TripDetailsHistoryData {

    @SerializedName("trips")
    private TripDetailsHistoryTrips trips;

    public TripDetailsHistoryTrips getTrips() {
        return trips;
    }
}
