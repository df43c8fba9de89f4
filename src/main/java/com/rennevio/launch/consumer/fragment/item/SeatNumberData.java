/*
 * Copies the fields of one api SeatNumber (ticket id, seat number, availability, fare, and the
 * cabin's type, size, name and short name) into a read-only object that can travel in a Parcel,
 * for example in SeatLayoutData's selected list. Values come only from the SeatNumber constructor
 * or from the Parcel constructor that CREATOR calls, since there are no setters. writeToParcel
 * writes an int, a string, a byte, a float and four strings, and reading follows the same order.
 */
package com.rennevio.launch.consumer.fragment.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.rennevio.launch.consumer.api.data.item.seat.SeatNumber;

/**
 * One cabin of the seat layout, copied from the layout response.
 */
public class SeatNumberData implements Parcelable {

    private int ticketId;
    private String seatNumber;
    /**
     * 1 means available.
     */
    private byte seatAvailability;
    /**
     * The fare is a float, so sums over several cabins can pick up rounding error when totals are
     * built from it.
     */
    private float seatFare;
    /**
     * "1" is AC, "2" non-AC.
     */
    private String cabinType;
    /**
     * "1", "2" or "3".
     */
    private String cabinSeats;
    private String cabinTypeName;
    /**
     * The key into Constant.KEY_DISCOUNT.
     */
    private String cabinShortName;

    /**
     * The parameter has the same name as the seatNumber field: this.seatNumber is the field and
     * seatNumber is the source object. A null argument throws NullPointerException, because every
     * field is read from it.
     */
    public SeatNumberData(SeatNumber seatNumber) {
        this.ticketId = seatNumber.getTicketId();
        this.seatNumber = seatNumber.getSeatNumber();
        this.seatAvailability = seatNumber.getSeatAvailability();
        this.seatFare = seatNumber.getSeatFare();
        this.cabinType = seatNumber.getCabinType();
        this.cabinSeats = seatNumber.getCabinSeats();
        this.cabinTypeName = seatNumber.getCabinTypeName();
        this.cabinShortName = seatNumber.getCabinShortName();
    }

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

    public static final Creator<SeatNumberData> CREATOR = new Creator<SeatNumberData>() {
        @Override
        public SeatNumberData createFromParcel(Parcel in) {
            return new SeatNumberData(in);
        }

        @Override
        public SeatNumberData[] newArray(int size) {
            return new SeatNumberData[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected SeatNumberData(Parcel in) {
        ticketId = in.readInt();
        seatNumber = in.readString();
        // Availability travels as a single byte, so the full stored value comes back unchanged.
        seatAvailability = in.readByte();
        seatFare = in.readFloat();
        cabinType = in.readString();
        cabinSeats = in.readString();
        cabinTypeName = in.readString();
        cabinShortName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ticketId);
        dest.writeString(seatNumber);
        // Written between the string and the float. Moving it on only one side breaks every later
        // read.
        dest.writeByte(seatAvailability);
        dest.writeFloat(seatFare);
        dest.writeString(cabinType);
        dest.writeString(cabinSeats);
        dest.writeString(cabinTypeName);
        dest.writeString(cabinShortName);
    }
}
