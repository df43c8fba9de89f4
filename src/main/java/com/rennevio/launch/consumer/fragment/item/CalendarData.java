/*
 * Stores a calendar day as three plain ints, so it can cross component boundaries as a Parcelable
 * without carrying a Calendar object. It is built either from explicit values or from a Calendar,
 * and read back through the getters. writeToParcel and the Parcel constructor move year, month and
 * day in that order. No range check is done, so out-of-range values are kept as given.
 */
package com.rennevio.launch.consumer.fragment.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * A journey date. The month is 0-based like Calendar.MONTH, so it goes unchanged into
 * GregorianCalendar.
 */
public class CalendarData implements Parcelable {

    private int year;
    private int month;
    private int day;

    public CalendarData(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Takes the month straight from Calendar.MONTH, so January is stored as 0. Time of day and
     * time zone are dropped; only the three date fields are kept.
     */
    public CalendarData(Calendar calendar) {
        this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public static final Creator<CalendarData> CREATOR = new Creator<CalendarData>() {
        @Override
        public CalendarData createFromParcel(Parcel in) {
            return new CalendarData(in);
        }

        @Override
        public CalendarData[] newArray(int size) {
            return new CalendarData[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected CalendarData(Parcel in) {
        year = in.readInt();
        month = in.readInt();
        day = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(day);
    }

    @Override
    public String toString() {
        // Shows the raw 0-based month, so a January date prints month=0.
        return "CalendarData{" +
                "year=" + year +
                ", month=" + month +
                ", day=" + day +
                '}';
    }
}
