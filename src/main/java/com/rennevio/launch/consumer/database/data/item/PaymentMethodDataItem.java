package com.rennevio.launch.consumer.database.data.item;

/**
 * A payment method: it is offered when it is active and at least paymentMethodHours remain
 * before departure.
 */
public class PaymentMethodDataItem {

    private String paymentMethodName;
    private int paymentMethodHours;
    private boolean paymentMethodIsActive;

    public PaymentMethodDataItem(String paymentMethodName, int paymentMethodHours, boolean paymentMethodIsActive) {
        this.paymentMethodName = paymentMethodName;
        this.paymentMethodHours = paymentMethodHours;
        this.paymentMethodIsActive = paymentMethodIsActive;
    }

    public String getPaymentMethodName() {
        return paymentMethodName;
    }

    public int getPaymentMethodHours() {
        return paymentMethodHours;
    }

    public boolean isPaymentMethodIsActive() {
        return paymentMethodIsActive;
    }
}
