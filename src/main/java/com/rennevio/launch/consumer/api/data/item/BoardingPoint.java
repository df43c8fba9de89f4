package com.rennevio.launch.consumer.api.data.item;

import com.google.gson.annotations.SerializedName;

/**
 * One boarding point of a trip, an element of the "boarding_points" list of TripList.
 * BoardingPointData copies every field.
 */
public class BoardingPoint {

    @SerializedName("trip_point_id")
    private int tripPointId;

    @SerializedName("location_name")
    private String locationName;

    /**
     * Time of day as "HH:mm:ss".
     */
    @SerializedName("location_time")
    private String locationTime;

    /**
     * Date as "yyyy-MM-dd".
     */
    @SerializedName("location_date")
    private String locationDate;

    @SerializedName("location_description")
    private String locationDescription;

    public int getTripPointId() {
        return tripPointId;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getLocationTime() {
        return locationTime;
    }

    public String getLocationDate() {
        return locationDate;
    }

    public String getLocationDescription() {
        return locationDescription;
    }
}
