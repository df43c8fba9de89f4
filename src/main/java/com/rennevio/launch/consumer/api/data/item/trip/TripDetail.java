package com.rennevio.launch.consumer.api.data.item.trip;

import com.google.gson.annotations.SerializedName;

/**
 * The vessel and timing of a trip. mobile_booking_enabled "1" means the trip can be booked in the
 * app; bus_type is the vessel type id the filter screen selects by, bus_description its name.
 */
public class TripDetail {

    @SerializedName("mobile_booking_enabled")
    private String mobileBookingEnabled;

    /**
     * Departure as "HH:mm:ss".
     */
    @SerializedName("trip_origin_time")
    private String tripOriginTime;

    @SerializedName("available_seats")
    private int availableSeats;

    @SerializedName("bus_type")
    private int busType;

    @SerializedName("bus_description")
    private String busDescription;

    /**
     * The lowest cabin fare of the trip.
     */
    @SerializedName("fare")
    private float fare;

    public String getMobileBookingEnabled() {
        return mobileBookingEnabled;
    }

    public String getTripOriginTime() {
        return tripOriginTime;
    }

    public int getAvailableSeats() {
        return availableSeats;
    }

    public int getBusType() {
        return busType;
    }

    public String getBusDescription() {
        return busDescription;
    }

    public float getFare() {
        return fare;
    }
}
