/*
 * Holds a fixed snapshot of one boarding point (trip point id, name, time, date and description)
 * taken from an api BoardingPoint, so it can be passed between screens as a Parcelable. There are
 * no setters. Values come either from the BoardingPoint constructor or from the Parcel constructor
 * that CREATOR calls. Time and date stay as strings copied as given and are not parsed here.
 */
package com.rennevio.launch.consumer.fragment.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.rennevio.launch.consumer.api.data.item.BoardingPoint;

/**
 * A boarding point of the chosen trip, copied from the search response.
 */
public class BoardingPointData implements Parcelable {

    private int tripPointId;
    private String locationName;
    private String locationTime;
    private String locationDate;
    private String locationDescription;

    /**
     * Copies each field once, so later changes to the BoardingPoint are not seen here. A null
     * boardingPoint throws NullPointerException on the first getter call.
     */
    public BoardingPointData(BoardingPoint boardingPoint) {
        this.tripPointId = boardingPoint.getTripPointId();
        this.locationName = boardingPoint.getLocationName();
        this.locationTime = boardingPoint.getLocationTime();
        this.locationDate = boardingPoint.getLocationDate();
        this.locationDescription = boardingPoint.getLocationDescription();
    }

    public int getTripPointId() {
        return tripPointId;
    }

    public String getLocationName() {
        return locationName;
    }

    /**
     * "HH:mm:ss".
     */
    public String getLocationTime() {
        return locationTime;
    }

    /**
     * "yyyy-MM-dd".
     */
    public String getLocationDate() {
        return locationDate;
    }

    public String getLocationDescription() {
        return locationDescription;
    }

    public static final Creator<BoardingPointData> CREATOR = new Creator<BoardingPointData>() {
        @Override
        public BoardingPointData createFromParcel(Parcel in) {
            return new BoardingPointData(in);
        }

        @Override
        public BoardingPointData[] newArray(int size) {
            return new BoardingPointData[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected BoardingPointData(Parcel in) {
        tripPointId = in.readInt();
        locationName = in.readString();
        locationTime = in.readString();
        locationDate = in.readString();
        locationDescription = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int comes first, then the four strings. The Parcel constructor depends on this exact
        // order, so a new field must be added at the same position on both sides.
        dest.writeInt(tripPointId);
        dest.writeString(locationName);
        dest.writeString(locationTime);
        dest.writeString(locationDate);
        dest.writeString(locationDescription);
    }
}
