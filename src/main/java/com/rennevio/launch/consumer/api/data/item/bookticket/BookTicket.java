package com.rennevio.launch.consumer.api.data.item.bookticket;

import com.google.gson.annotations.SerializedName;
import com.rennevio.launch.consumer.api.data.item.bkash.Error;

/**
 * Response envelope of the trip search: "data" holds the trips, "error" the messages when the
 * search failed. The filter screen carries it on as JSON and FilterBookTicketData reads it back.
 */
public class BookTicket {

    @SerializedName("data")
    private BookTicketData bookTicketData;

    @SerializedName("error")
    private Error bookTicketError;

    public BookTicketData getBookTicketData() {
        return bookTicketData;
    }

    public Error getBookTicketError() {
        return bookTicketError;
    }
}
