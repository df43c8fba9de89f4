package com.rennevio.launch.consumer.api.data.item.confirmticket;

import com.google.gson.annotations.SerializedName;

/**
 * Response envelope of the booking: "data" for a booked order, "error" otherwise.
 */
public class TicketConfirm {

    @SerializedName("data")
    private TicketConfirmData data;

    @SerializedName("error")
    private TicketConfirmError error;

    public TicketConfirmData getData() {
        return data;
    }

    public TicketConfirmError getError() {
        return error;
    }
}
