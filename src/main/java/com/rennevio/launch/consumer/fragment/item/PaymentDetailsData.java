/*
 * Combines a booking's SeatLayoutData with the contact person's name, email and mobile number and
 * four string lists of passenger details: full name, gender, passport and age. The lists are read
 * by index together, so entry i of each list describes the same passenger, but nothing here checks
 * that the four lists have the same size. The bKash, SSL and cash-on-delivery payment objects each
 * nest one of these. writeToParcel writes the seat layout, the three contact strings and the four
 * lists in that order, and the Parcel constructor mirrors it.
 */
package com.rennevio.launch.consumer.fragment.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The booking with its passengers and contact person. The passenger lists hold one entry per
 * selected cabin, in seat order.
 */
public class PaymentDetailsData implements Parcelable {

    private SeatLayoutData seatLayoutData;
    private String contactPersonName;
    private String email;
    private String mobileNumber;
    private ArrayList<String> fullName;
    private ArrayList<String> gender;
    private ArrayList<String> passport;
    /**
     * Age is kept as text like the other lists, so callers must parse it if they need a number.
     */
    private ArrayList<String> age;

    public PaymentDetailsData() {
    }

    public SeatLayoutData getSeatLayoutData() {
        return seatLayoutData;
    }

    public void setSeatLayoutData(SeatLayoutData seatLayoutData) {
        this.seatLayoutData = seatLayoutData;
    }

    public String getContactPersonName() {
        return contactPersonName;
    }

    public void setContactPersonName(String contactPersonName) {
        this.contactPersonName = contactPersonName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object. The setter
     * likewise keeps the caller's list rather than a copy.
     */
    public List<String> getFullName() {
        return fullName;
    }

    public void setFullName(ArrayList<String> fullName) {
        this.fullName = fullName;
    }

    public List<String> getGender() {
        return gender;
    }

    public void setGender(ArrayList<String> gender) {
        this.gender = gender;
    }

    public List<String> getPassport() {
        return passport;
    }

    public void setPassport(ArrayList<String> passport) {
        this.passport = passport;
    }

    public List<String> getAge() {
        return age;
    }

    public void setAge(ArrayList<String> age) {
        this.age = age;
    }

    public static final Creator<PaymentDetailsData> CREATOR = new Creator<PaymentDetailsData>() {
        @Override
        public PaymentDetailsData createFromParcel(Parcel in) {
            return new PaymentDetailsData(in);
        }

        @Override
        public PaymentDetailsData[] newArray(int size) {
            return new PaymentDetailsData[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them. A null list reads back as null.
     */
    protected PaymentDetailsData(Parcel in) {
        seatLayoutData = in.readParcelable(SeatLayoutData.class.getClassLoader());
        contactPersonName = in.readString();
        email = in.readString();
        mobileNumber = in.readString();
        // createStringArrayList builds a new ArrayList for each list, so the rebuilt object shares
        // no list with the one that was written.
        fullName = in.createStringArrayList();
        gender = in.createStringArrayList();
        passport = in.createStringArrayList();
        age = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(seatLayoutData, flags);
        dest.writeString(contactPersonName);
        dest.writeString(email);
        dest.writeString(mobileNumber);
        // writeStringList writes each list's length and then its strings, so a null list and an
        // empty list read back differently.
        dest.writeStringList(fullName);
        dest.writeStringList(gender);
        dest.writeStringList(passport);
        dest.writeStringList(age);
    }
}
