/*
 * Groups the settings of cash on delivery, card, internet banking and mobile banking under the
 * handshake's "payment_methods". Each one is a PaymentMethodData, whose active flag and hours
 * decide whether that method is offered.
 */
package com.rennevio.launch.consumer.api.data.item.handshake.paymentmethods;

import com.google.gson.annotations.SerializedName;

/**
 * The four payment methods with their settings.
 */
public class PaymentMethods {

    /**
     * Null when the key is missing, so callers check before reading active or hours.
     */
    @SerializedName("cash_on_delivery")
    private PaymentMethodData cashOnDelivery;

    @SerializedName("credit_or_debit_card")
    private PaymentMethodData creditOrDebitCard;

    @SerializedName("internet_banking")
    private PaymentMethodData internetBanking;

    @SerializedName("mobile_banking")
    private PaymentMethodData mobileBanking;

    public PaymentMethodData getCashOnDelivery() {
        return cashOnDelivery;
    }

    public PaymentMethodData getCreditOrDebitCard() {
        return creditOrDebitCard;
    }

    public PaymentMethodData getInternetBanking() {
        return internetBanking;
    }

    public PaymentMethodData getMobileBanking() {
        return mobileBanking;
    }
}
