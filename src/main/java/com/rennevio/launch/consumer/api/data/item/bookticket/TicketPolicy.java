package com.rennevio.launch.consumer.api.data.item.bookticket;

import com.google.gson.annotations.SerializedName;

/**
 * The least and the most cabins one booking may hold.
 */
public class TicketPolicy {

    @SerializedName("min")
    private int min;

    @SerializedName("max")
    private int max;

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }
}
