/*
 * Carries one search (origin city, destination city and a CalendarData date) as a Parcelable, and
 * SeatLayoutData and FilterData nest it. It is filled through setters after the no-argument
 * constructor. writeToParcel writes the two strings and then the nested date, and the Parcel
 * constructor reads them back in that order. A date left unset is written as a null parcelable and
 * reads back as null.
 */
package com.rennevio.launch.consumer.fragment.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A search: from city, to city and journey date.
 */
public class BookTicketData implements Parcelable {

    private String fromCity;
    private String toCity;
    private CalendarData calendarData;

    public BookTicketData() {
    }

    public String getFromCity() {
        return fromCity;
    }

    public void setFromCity(String fromCity) {
        this.fromCity = fromCity;
    }

    public String getToCity() {
        return toCity;
    }

    public void setToCity(String toCity) {
        this.toCity = toCity;
    }

    public CalendarData getCalendarData() {
        return calendarData;
    }

    public void setCalendarData(CalendarData calendarData) {
        this.calendarData = calendarData;
    }

    public static final Creator<BookTicketData> CREATOR = new Creator<BookTicketData>() {
        @Override
        public BookTicketData createFromParcel(Parcel in) {
            return new BookTicketData(in);
        }

        @Override
        public BookTicketData[] newArray(int size) {
            return new BookTicketData[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected BookTicketData(Parcel in) {
        fromCity = in.readString();
        toCity = in.readString();
        calendarData = in.readParcelable(CalendarData.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fromCity);
        dest.writeString(toCity);
        // Passing flags on lets the nested CalendarData write itself inside this same parcel.
        dest.writeParcelable(calendarData, flags);
    }

    @Override
    public String toString() {
        // Embeds calendarData through its own toString, or the word null when no date is set.
        return "BookTicketData{" +
                "fromCity='" + fromCity + '\'' +
                ", toCity='" + toCity + '\'' +
                ", calendarData=" + calendarData +
                '}';
    }
}
