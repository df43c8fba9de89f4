/*
 * Pairs a PaymentDetailsData booking with a float fee for card or internet banking payment and
 * passes both as one Parcelable. writeToParcel writes the booking and then the fee, and the Parcel
 * constructor reads them in that order.
 */
package com.rennevio.launch.consumer.fragment.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Card or internet banking payment: the booking plus the bank charge.
 */
public class SSLPaymentData implements Parcelable {

    private PaymentDetailsData paymentDetailsData;
    private float mSSLFee;

    public SSLPaymentData() {
    }

    public PaymentDetailsData getPaymentDetailsData() {
        return paymentDetailsData;
    }

    public void setPaymentDetailsData(PaymentDetailsData paymentDetailsData) {
        this.paymentDetailsData = paymentDetailsData;
    }

    /**
     * Stores the fee as given, with no check on its sign. It stays 0 when never set.
     */
    public void setmSSLFee(float mSSLFee) {
        this.mSSLFee = mSSLFee;
    }

    public static final Creator<SSLPaymentData> CREATOR = new Creator<SSLPaymentData>() {
        @Override
        public SSLPaymentData createFromParcel(Parcel in) {
            return new SSLPaymentData(in);
        }

        @Override
        public SSLPaymentData[] newArray(int size) {
            return new SSLPaymentData[size];
        }
    };

    protected SSLPaymentData(Parcel in) {
        paymentDetailsData = in.readParcelable(PaymentDetailsData.class.getClassLoader());
        // Read after the booking, matching the write order. Swapping the two lines would misread
        // the parcel.
        mSSLFee = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(paymentDetailsData, flags);
        dest.writeFloat(mSSLFee);
    }
}
