package com.rennevio.launch.consumer.api.data.item.seatlayout;

import com.google.gson.annotations.SerializedName;

/**
 * The floors of a trip's vessel and the trip they belong to.
 */
public class SeatLayoutData {

    @SerializedName("seat")
    private Seat seat;

    @SerializedName("seat_layout_query")
    private SeatLayoutQuery seatLayoutQuery;

    public Seat getSeat() {
        return seat;
    }

    public SeatLayoutQuery getSeatLayoutQuery() {
        return seatLayoutQuery;
    }
}
