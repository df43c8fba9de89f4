package com.rennevio.launch.consumer.api.data.item.seat;

import com.google.gson.annotations.SerializedName;

/**
 * One cell of a floor's cabin grid. An empty seat_number is a gap in the grid. seat_availability 1
 * means free; cabin_type "1" is AC; cabin_seats is the number of berths ("1", "2", "3");
 * cabin_short_name is the key into the trip's discount map. SeatNumberData copies every field.
 */
public class SeatNumber {

    @SerializedName("ticket_id")
    private int ticketId;

    @SerializedName("seat_number")
    private String seatNumber;

    @SerializedName("seat_availability")
    private byte seatAvailability;

    @SerializedName("seat_fare")
    private float seatFare;

    @SerializedName("cabin_type")
    private String cabinType;

    @SerializedName("cabin_seats")
    private String cabinSeats;

    @SerializedName("cabin_type_name")
    private String cabinTypeName;

    @SerializedName("cabin_short_name")
    private String cabinShortName;

    public int getTicketId() {
        return ticketId;
    }

    public String getSeatNumber() {
        return seatNumber;
    }

    public byte getSeatAvailability() {
        return seatAvailability;
    }

    public float getSeatFare() {
        return seatFare;
    }

    public String getCabinType() {
        return cabinType;
    }

    public String getCabinSeats() {
        return cabinSeats;
    }

    public String getCabinTypeName() {
        return cabinTypeName;
    }

    public String getCabinShortName() {
        return cabinShortName;
    }
}
