/*
 * Gson-mapped envelope of a trip history reply: data reaches the orders through
 * TripDetailsHistoryData and then TripDetailsHistoryTrips, while error carries the failure.
 */
package com.rennevio.launch.consumer.api.data.item.tripdetailshistory;

import com.google.gson.annotations.SerializedName;
import com.rennevio.launch.consumer.api.data.item.bkash.Error;

/**
 * Response envelope of a user's past, upcoming or cancelled trips.
 */
public class TripDetailsHistoryMessage {

    @SerializedName("data")
    private TripDetailsHistoryData data;

    /**
     * Gson leaves a field null when its key is absent, so callers have to check data and error for
     * null.
     */
    @SerializedName("error")
    private Error error;

    public TripDetailsHistoryData getData() {
        return data;
    }

    public Error getError() {
        return error;
    }
}
