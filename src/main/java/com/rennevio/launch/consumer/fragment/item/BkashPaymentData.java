/*
 * Bundles a PaymentDetailsData booking with a bKash fee and a payment-kind flag, so the three can
 * travel between Android components as one Parcelable. Callers fill it through the no-argument
 * constructor and the setters. writeToParcel writes the booking, the fee and the kind in that
 * order, and CREATOR rebuilds the object through the protected Parcel constructor, which reads
 * them back in the same order. Nothing is validated: an unset booking travels as null, and the fee
 * and kind stay at zero.
 */
package com.rennevio.launch.consumer.fragment.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * bKash payment: the booking plus the bKash fee and the kind of payment.
 */
public class BkashPaymentData implements Parcelable {

    private PaymentDetailsData paymentDetailsData;
    private float bKashFee;
    /**
     * 0 is offline, 1 online.
     */
    private int bkashType;

    public BkashPaymentData() {
    }

    public PaymentDetailsData getPaymentDetailsData() {
        return paymentDetailsData;
    }

    public void setPaymentDetailsData(PaymentDetailsData paymentDetailsData) {
        this.paymentDetailsData = paymentDetailsData;
    }

    public float getbKashFee() {
        return bKashFee;
    }

    public void setbKashFee(float bKashFee) {
        this.bKashFee = bKashFee;
    }

    public int getBkashType() {
        return bkashType;
    }

    public void setBkashType(int bkashType) {
        this.bkashType = bkashType;
    }

    public static final Creator<BkashPaymentData> CREATOR = new Creator<BkashPaymentData>() {
        @Override
        public BkashPaymentData createFromParcel(Parcel in) {
            return new BkashPaymentData(in);
        }

        @Override
        public BkashPaymentData[] newArray(int size) {
            return new BkashPaymentData[size];
        }
    };

    /**
     * Must read exactly the sequence writeToParcel writes (parcelable, float, int), because
     * reordering either side shifts every later value. The PaymentDetailsData class loader lets
     * the nested object be rebuilt.
     */
    protected BkashPaymentData(Parcel in) {
        paymentDetailsData = in.readParcelable(PaymentDetailsData.class.getClassLoader());
        bKashFee = in.readFloat();
        bkashType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(paymentDetailsData, flags);
        dest.writeFloat(bKashFee);
        dest.writeInt(bkashType);
    }
}
