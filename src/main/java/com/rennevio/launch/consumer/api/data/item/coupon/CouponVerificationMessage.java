package com.rennevio.launch.consumer.api.data.item.coupon;

import com.google.gson.annotations.SerializedName;
import com.rennevio.launch.consumer.api.data.item.bkash.Error;

/**
 * Response envelope of the coupon check: "data" when the coupon applies, "error" otherwise.
 */
public class CouponVerificationMessage {

    @SerializedName("data")
    private CouponData data;

    @SerializedName("error")
    private Error error;

    public CouponData getData() {
        return data;
    }

    public Error getError() {
        return error;
    }
}
