package com.rennevio.launch.consumer.api.data.item.coupon;

import com.google.gson.annotations.SerializedName;

/**
 * An accepted coupon: the discount amount as numeric text and an HTML message.
 */
public class CouponData {

    @SerializedName("discount")
    private String discount;

    @SerializedName("message")
    private String message;

    public String getDiscount() {
        return discount;
    }

    public String getMessage() {
        return message;
    }
}
