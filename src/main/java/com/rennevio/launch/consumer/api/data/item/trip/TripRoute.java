package com.rennevio.launch.consumer.api.data.item.trip;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Ids of the trip and its route, and the discount per cabin short name (amount as text).
 */
public class TripRoute {

    @SerializedName("trip_id")
    private String tripId;

    @SerializedName("trip_route_id")
    private String tripRouteId;

    @SerializedName("discount")
    private Map<String, String> discount;

    public String getTripId() {
        return tripId;
    }

    public String getTripRouteId() {
        return tripRouteId;
    }

    public Map<String, String> getDiscount() {
        return discount;
    }
}
