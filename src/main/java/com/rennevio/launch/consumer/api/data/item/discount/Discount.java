package com.rennevio.launch.consumer.api.data.item.discount;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the app discount request.
 */
public class Discount {

    @SerializedName("data")
    private DiscountData data;

    public DiscountData getData() {
        return data;
    }
}
