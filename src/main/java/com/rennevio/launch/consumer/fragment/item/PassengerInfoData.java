/*
 * Wraps a single SeatLayoutData so it can be handed on as one Parcelable. The setter fills it
 * after construction. writeToParcel and the Parcel constructor move only that one nested value,
 * which reads back as null if it was never set.
 */
package com.rennevio.launch.consumer.fragment.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Opens the passenger screen with the chosen cabins and boarding point.
 */
public class PassengerInfoData implements Parcelable {

    private SeatLayoutData seatLayoutData;

    public PassengerInfoData() {
    }

    public SeatLayoutData getSeatLayoutData() {
        return seatLayoutData;
    }

    public void setSeatLayoutData(SeatLayoutData seatLayoutData) {
        this.seatLayoutData = seatLayoutData;
    }

    public static final Creator<PassengerInfoData> CREATOR = new Creator<PassengerInfoData>() {
        @Override
        public PassengerInfoData createFromParcel(Parcel in) {
            return new PassengerInfoData(in);
        }

        @Override
        public PassengerInfoData[] newArray(int size) {
            return new PassengerInfoData[size];
        }
    };

    protected PassengerInfoData(Parcel in) {
        // Uses the SeatLayoutData loader so the nested object, with its own nested lists, can be
        // rebuilt.
        seatLayoutData = in.readParcelable(SeatLayoutData.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(seatLayoutData, flags);
    }
}
