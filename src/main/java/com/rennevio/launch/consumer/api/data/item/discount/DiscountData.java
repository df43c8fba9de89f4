package com.rennevio.launch.consumer.api.data.item.discount;

import com.google.gson.annotations.SerializedName;

/**
 * The discount granted for this order and which order of the mobile number it is (1 for the
 * first).
 */
public class DiscountData {

    @SerializedName("rennevio_discount")
    private float rennevioDiscount;

    @SerializedName("nth_order")
    private int nthOrder;

    public float getRennevioDiscount() {
        return rennevioDiscount;
    }

    public int getNthOrder() {
        return nthOrder;
    }
}
