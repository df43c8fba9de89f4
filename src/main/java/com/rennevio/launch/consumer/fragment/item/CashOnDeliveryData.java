/*
 * Gathers what a cash-on-delivery order needs beyond the booking itself: the PaymentDetailsData,
 * the delivery fee, the recipient's name, a postal address split into lines, a landmark, a postal
 * code, and the city and area as both names and numeric ids. It is a mutable holder filled through
 * setters after the no-argument constructor, with no validation. writeToParcel writes the nested
 * booking, the float fee, nine strings and then the two ids, and the Parcel constructor that
 * CREATOR calls reads them back in exactly that sequence.
 */
package com.rennevio.launch.consumer.fragment.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Cash on delivery: the booking plus the delivery address and its fee.
 */
public class CashOnDeliveryData implements Parcelable {

    private PaymentDetailsData paymentDetailsData;
    private float cashOnDeliveryFee;
    private String addressLineOne;
    private String addressLineTwo;
    /**
     * Never null; "" when none is given.
     */
    private String alternateContactNumber = "";
    private String firstName;
    private String lastName;
    private String landmark;
    private String postalCode;
    private String cityName;
    private String areaName;
    /**
     * The ids are set independently of cityName and areaName. Nothing here keeps each name and id
     * pair in agreement, and both ids stay 0 when never set.
     */
    private int cityId;
    private int areaId;

    /**
     * Leaves every other field at its Java default (null strings, zero fee and ids), so callers
     * must set each value they need before parceling.
     */
    public CashOnDeliveryData() {
    }

    public PaymentDetailsData getPaymentDetailsData() {
        return paymentDetailsData;
    }

    public void setPaymentDetailsData(PaymentDetailsData paymentDetailsData) {
        this.paymentDetailsData = paymentDetailsData;
    }

    public float getCashOnDeliveryFee() {
        return cashOnDeliveryFee;
    }

    public void setCashOnDeliveryFee(float cashOnDeliveryFee) {
        this.cashOnDeliveryFee = cashOnDeliveryFee;
    }

    public String getAddressLineOne() {
        return addressLineOne;
    }

    public void setAddressLineOne(String addressLineOne) {
        this.addressLineOne = addressLineOne;
    }

    public String getAddressLineTwo() {
        return addressLineTwo;
    }

    public void setAddressLineTwo(String addressLineTwo) {
        this.addressLineTwo = addressLineTwo;
    }

    public String getAlternateContactNumber() {
        return alternateContactNumber;
    }

    public void setAlternateContactNumber(String alternateContactNumber) {
        this.alternateContactNumber = alternateContactNumber;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public static final Creator<CashOnDeliveryData> CREATOR = new Creator<CashOnDeliveryData>() {
        @Override
        public CashOnDeliveryData createFromParcel(Parcel in) {
            return new CashOnDeliveryData(in);
        }

        @Override
        public CashOnDeliveryData[] newArray(int size) {
            return new CashOnDeliveryData[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected CashOnDeliveryData(Parcel in) {
        // Strings are read by position, so swapping two lines here swaps values, such as the first
        // and last names, without any error.
        paymentDetailsData = in.readParcelable(PaymentDetailsData.class.getClassLoader());
        cashOnDeliveryFee = in.readFloat();
        addressLineOne = in.readString();
        addressLineTwo = in.readString();
        alternateContactNumber = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        landmark = in.readString();
        postalCode = in.readString();
        cityName = in.readString();
        areaName = in.readString();
        cityId = in.readInt();
        areaId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the layout the Parcel constructor reads: booking, fee, the nine
        // strings from addressLineOne to areaName, then cityId and areaId.
        dest.writeParcelable(paymentDetailsData, flags);
        dest.writeFloat(cashOnDeliveryFee);
        dest.writeString(addressLineOne);
        dest.writeString(addressLineTwo);
        dest.writeString(alternateContactNumber);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(landmark);
        dest.writeString(postalCode);
        dest.writeString(cityName);
        dest.writeString(areaName);
        dest.writeInt(cityId);
        dest.writeInt(areaId);
    }
}
