package com.rennevio.launch.consumer.api.data.item.seatlayout;

import com.google.gson.annotations.SerializedName;
import com.rennevio.launch.consumer.api.data.item.bkash.Error;

/**
 * Response envelope of the seat layout: "data" holds the floors, "error" the messages when the
 * layout could not be given.
 */
public class SeatLayout {

    @SerializedName("data")
    private SeatLayoutData seatLayoutData;

    @SerializedName("error")
    private Error error;

    public SeatLayoutData getSeatLayoutData() {
        return seatLayoutData;
    }

    public Error getError() {
        return error;
    }
}
