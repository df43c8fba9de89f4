/*
 * Groups the four parts of a trip as the search sends them; Gson fills each part from its key and
 * leaves it null when the key is missing.
 */
package com.rennevio.launch.consumer.api.data.item.trip;

import com.google.gson.annotations.SerializedName;
import com.rennevio.launch.consumer.api.data.item.BoardingPoint;

import java.util.List;

/**
 * One trip of the search result.
 */
public class TripList {

    @SerializedName("trip_detail")
    private TripDetail tripDetail;

    /**
     * Each element is copied into a BoardingPointData for the boarding point list.
     */
    @SerializedName("boarding_points")
    private List<BoardingPoint> boardingPoints;

    @SerializedName("trip_route")
    private TripRoute tripRoute;

    @SerializedName("operator")
    private Operator operator;

    public TripDetail getTripDetail() {
        return tripDetail;
    }

    public List<BoardingPoint> getBoardingPoints() {
        return boardingPoints;
    }

    public TripRoute getTripRoute() {
        return tripRoute;
    }

    public Operator getOperator() {
        return operator;
    }
}
