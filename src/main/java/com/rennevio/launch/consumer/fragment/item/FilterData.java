package com.rennevio.launch.consumer.fragment.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries the trip list to the filter screen and the chosen bus type back to the trip list.
 */
public class FilterData implements Parcelable {

    /**
     * The bus type kept by the filter; -100 means all, and the list is fetched from the server.
     */
    private int busType = -100;
    private BookTicketData bookTicketData;
    private String bookTicketAsJson;

    public FilterData() {
    }

    public int getBusType() {
        return busType;
    }

    public void setBusType(int busType) {
        this.busType = busType;
    }

    public BookTicketData getBookTicketData() {
        return bookTicketData;
    }

    public void setBookTicketData(BookTicketData bookTicketData) {
        this.bookTicketData = bookTicketData;
    }

    /**
     * The unfiltered search response (api BookTicket) as JSON.
     */
    public String getBookTicketAsJson() {
        return bookTicketAsJson;
    }

    public void setBookTicketAsJson(String bookTicketAsJson) {
        this.bookTicketAsJson = bookTicketAsJson;
    }

    public static final Creator<FilterData> CREATOR = new Creator<FilterData>() {
        @Override
        public FilterData createFromParcel(Parcel in) {
            return new FilterData(in);
        }

        @Override
        public FilterData[] newArray(int size) {
            return new FilterData[size];
        }
    };

    protected FilterData(Parcel in) {
        busType = in.readInt();
        bookTicketData = in.readParcelable(BookTicketData.class.getClassLoader());
        bookTicketAsJson = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(busType);
        dest.writeParcelable(bookTicketData, flags);
        dest.writeString(bookTicketAsJson);
    }

    @Override
    public String toString() {
        return "FilterData{" +
                "busType=" + busType +
                ", bookTicketData=" + bookTicketData +
                '}';
    }
}
