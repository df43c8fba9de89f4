package com.rennevio.launch.consumer.api.data.item.seatlayout;

import com.google.gson.annotations.SerializedName;

/**
 * The trip the layout was asked for; reserve and release send these ids back.
 */
public class SeatLayoutQuery {

    @SerializedName("trip_id")
    private String tripId;

    @SerializedName("trip_route_id")
    private String tripRouteId;

    public String getTripId() {
        return tripId;
    }

    public String getTripRouteId() {
        return tripRouteId;
    }
}
