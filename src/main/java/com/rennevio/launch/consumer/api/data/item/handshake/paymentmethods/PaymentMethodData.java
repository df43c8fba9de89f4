package com.rennevio.launch.consumer.api.data.item.handshake.paymentmethods;

import com.google.gson.annotations.SerializedName;

/**
 * A payment method is offered while it is active and at least "hours" hours remain before
 * departure.
 */
public class PaymentMethodData {

    @SerializedName("hours")
    private int hours;

    @SerializedName("active")
    private boolean active;

    public int getHours() {
        return hours;
    }

    public boolean isActive() {
        return active;
    }
}
