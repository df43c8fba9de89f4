/*
 * Holds the "list" array of trips and the "total" count from the trip search; total is read as
 * sent and is not taken from the list's size.
 */
package com.rennevio.launch.consumer.api.data.item.bookticket;

import com.google.gson.annotations.SerializedName;
import com.rennevio.launch.consumer.api.data.item.trip.TripList;

import java.util.List;

/**
 * The found trips and the server's count of them.
 */
public class Trip {

    @SerializedName("list")
    private List<TripList> tripLists;

    @SerializedName("total")
    private int total;

    public List<TripList> getTripLists() {
        return tripLists;
    }

    public int getTotal() {
        return total;
    }
}
