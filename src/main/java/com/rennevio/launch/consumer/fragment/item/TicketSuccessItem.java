/*
 * A plain data holder for one order's outcome: order id, references, message, price, buyer
 * contact, payment details and optional cash-on-delivery data, filled through the constructors or
 * setters. It crosses Android component boundaries as a Parcelable. The parcel constructor must
 * read fields in exactly the order writeToParcel writes them, so any new field goes at the same
 * position in both. Equality and hashing use only order id, ticket price, reservation reference,
 * order type tag and message, so items that differ only in payment or contact data compare equal.
 */
package com.rennevio.launch.consumer.fragment.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

public class TicketSuccessItem implements Parcelable
{
    private long orderId;
    private String reservationReference;
    private String orderTypeTag;
    private String message;
    private float ticketPrice;
    private String orderValue;
    private String paymentId;
    private String name;
    private String mobileNumber;
    private CashOnDeliveryData cashOnDeliveryData;
    private String email;
    private String orderStatus;
    /**
     * Stays 0 unless setBkashType is called, and it travels through the parcel as an int.
     */
    private int bkashType;
    private String paymentMethod;
    private String sslDiscount;

    /**
     * String tags for payment kinds; setPaymentMethod stores any String and does not check it
     * against these values.
     */
    public final static String TYPE_CARD = "CARD";
    public final static String TYPE_BKASH = "BKASH";
    public final static String TYPE_CASH_ON_DELIVERY = "COD";

    /**
     * Leaves every field at its default (null strings, 0 id, 0 bkashType, 0.0f price), so callers
     * fill it through the setters.
     */
    public TicketSuccessItem() {
    }

    /**
     * Sets only these four fields; payment, contact and price fields keep their defaults until
     * set.
     */
    public TicketSuccessItem(long orderId, String orderTypeTag,String reservationReference, String message) {
        this.orderId = orderId;
        this.orderTypeTag = orderTypeTag;
        this.reservationReference = reservationReference;
        this.message = message;
    }

    public long getOrderId()
    {
        return orderId;
    }

    public String getPaymentMethod()
    {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod)
    {
        this.paymentMethod = paymentMethod;
    }

    public int getBkashType() {

        return bkashType;

    }

    public void setBkashType(int bkashType) {
        this.bkashType = bkashType;
    }

    public String getOrderValue()
    {
        return orderValue;
    }

    public void setOrderValue(String orderValue)
    {
        this.orderValue = orderValue;
    }

    public void setOrderId(long orderId)
    {
        this.orderId = orderId;
    }

    public String getOrderTypeTag()
    {
        return orderTypeTag;
    }

    public String getReservationReference()
    {
        return reservationReference;
    }

    public void setReservationReference(String reservationReference) {
        this.reservationReference = reservationReference;
    }

    public void setOrderTypeTag(String orderTypeTag)
    {
        this.orderTypeTag = orderTypeTag;
    }

    public String getSslDiscount() {
        return sslDiscount;
    }

    public void setSslDiscount(String sslDiscount) {
        this.sslDiscount = sslDiscount;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getPaymentId()
    {
        return paymentId;
    }

    public String getOrderStatus()
    {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus)
    {
        this.orderStatus = orderStatus;
    }

    public void setPaymentId(String paymentId)
    {
        this.paymentId = paymentId;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public float getTicketPrice()
    {
        return ticketPrice;
    }

    public void setTicketPrice(float ticketPrice)
    {
        this.ticketPrice = ticketPrice;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getMobileNumber()
    {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber)
    {
        this.mobileNumber = mobileNumber;
    }

    public CashOnDeliveryData getCashOnDeliveryData() {
        return cashOnDeliveryData;
    }

    public void setCashOnDeliveryData(CashOnDeliveryData cashOnDeliveryData) {
        this.cashOnDeliveryData = cashOnDeliveryData;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof TicketSuccessItem))
            return false;

        TicketSuccessItem p = (TicketSuccessItem) obj;
        if (getOrderId() != p.getOrderId())
            return false;
        // Float.compare counts NaN as equal to NaN and treats 0.0f and -0.0f as different, which
        // plain == would not.
        if (Float.compare(p.getTicketPrice(), this.getTicketPrice()) != 0)
            return false;
        // Objects.equals lets two null references match instead of throwing.
        if (!Objects.equals(getReservationReference(), p.getReservationReference()))
            return false;
        if (!Objects.equals(getOrderTypeTag(), p.getOrderTypeTag()))
            return false;
        if (!Objects.equals(getMessage(), p.getMessage()))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the fields compared in equals
        final int p = 31;
        // Folds the 64-bit id into an int by XOR-ing its high and low halves, so small ids such as
        // 5 hash to 5.
        int hash = (int) (getOrderId() ^ (getOrderId() >>> 32));
        hash = hash * p + Objects.hashCode(getReservationReference());
        hash = hash * p + Objects.hashCode(getOrderTypeTag());
        hash = hash * p + Objects.hashCode(getMessage());
        // Both 0.0f and -0.0f pass the zero test and add 0; e.g. id 5, null strings and price 0
        // give 5·31^4 = 4617605.
        hash = hash * p + ((getTicketPrice() != 0.0f) ? Float.floatToIntBits(getTicketPrice()) : 0);

        return hash;
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel; newArray returns an
     * array of null slots.
     */
    public static final Creator<TicketSuccessItem> CREATOR = new Creator<TicketSuccessItem>() {
        @Override
        public TicketSuccessItem createFromParcel(Parcel in) {
            return new TicketSuccessItem(in);
        }

        @Override
        public TicketSuccessItem[] newArray(int size) {
            return new TicketSuccessItem[size];
        }
    };

    protected TicketSuccessItem(Parcel in) {
        orderId = in.readLong();
        reservationReference = in.readString();
        message = in.readString();
        orderTypeTag = in.readString();
        orderValue = in.readString();
        paymentId = in.readString();
        name = in.readString();
        mobileNumber = in.readString();
        email = in.readString();
        orderStatus = in.readString();
        // This readInt must stay between the orderStatus and paymentMethod strings to match the
        // writeInt position in writeToParcel.
        bkashType = in.readInt();
        paymentMethod = in.readString();
        sslDiscount = in.readString();
        // The class loader of CashOnDeliveryData lets the nested Parcelable be instantiated; a
        // null written on the other side reads back as null.
        cashOnDeliveryData = in.readParcelable(CashOnDeliveryData.class.getClassLoader());
        // Price is written last, so it is read last; moving either side shifts every value after
        // it.
        ticketPrice = in.readFloat();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors or other special objects are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getOrderId());
        dest.writeString(getReservationReference());
        dest.writeString(getMessage());
        dest.writeString(getOrderTypeTag());
        dest.writeString(getOrderValue());
        dest.writeString(getPaymentId());
        dest.writeString(getName());
        dest.writeString(getMobileNumber());
        dest.writeString(getEmail());
        dest.writeString(getOrderStatus());
        dest.writeInt(getBkashType());
        dest.writeString(getPaymentMethod());
        dest.writeString(getSslDiscount());
        // Passes the caller's flags on to the nested Parcelable's own writeToParcel.
        dest.writeParcelable(getCashOnDeliveryData(),flags);
        dest.writeFloat(getTicketPrice());
    }

    @Override
    public String toString() {
        // Null fields print as the text null; strings from email onward are printed without
        // quotes.
        return "TicketSuccessItem{" +
                "orderId=" + orderId +
                ", reservationReference='" + reservationReference + '\'' +
                ", orderTypeTag='" + orderTypeTag + '\'' +
                ", message='" + message + '\'' +
                ", ticketPrice=" + ticketPrice +
                ", orderValue='" + orderValue + '\'' +
                ", paymentId='" + paymentId + '\'' +
                ", name='" + name + '\'' +
                ", mobileNumber='" + mobileNumber + '\'' +
                ", cashOnDeliveryData=" + cashOnDeliveryData +
                ", email=" + email +
                ", orderStatus=" + orderStatus +
                ", bkashType=" + bkashType +
                ", paymentMethod=" + paymentMethod +
                ", sslDiscount=" + sslDiscount +
                '}';
    }

    /**
     * Source retention drops this memberless annotation at compile time, so it has no effect at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TicketSuccessTag
    {
    }
}
