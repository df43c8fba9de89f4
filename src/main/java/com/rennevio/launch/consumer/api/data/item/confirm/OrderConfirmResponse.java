package com.rennevio.launch.consumer.api.data.item.confirm;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the order status request after the payment page: a message and the order status
 * ("BOOKED" when paid).
 */
public class OrderConfirmResponse {

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private OrderConfirmData data;

    public String getMessage() {
        return message;
    }

    public OrderConfirmData getData() {
        return data;
    }
}
