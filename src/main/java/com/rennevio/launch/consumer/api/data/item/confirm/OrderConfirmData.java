/*
 * The "data" part of the order status answer, holding the order status text.
 */
package com.rennevio.launch.consumer.api.data.item.confirm;

import com.google.gson.annotations.SerializedName;

public class OrderConfirmData {

    @SerializedName("order_status")
    private String orderStatus;

    public String getOrderStatus() {
        return orderStatus;
    }
}
