/*
 * Gson reads the "data" of a TicketConfirm into these five strings without converting anything, so
 * callers parse order_id and order_value themselves and must handle text that is not a number.
 */
package com.rennevio.launch.consumer.api.data.item.confirmticket;

import com.google.gson.annotations.SerializedName;

/**
 * The booked order. order_id is numeric text; order_value is the amount due as text.
 */
public class TicketConfirmData {

    @SerializedName("message")
    private String message;

    @SerializedName("order_id")
    private String orderId;

    @SerializedName("reservation_reference")
    private String reservationReference;

    @SerializedName("payment_id")
    private String paymentId;

    /**
     * An amount such as "1250" stays text here until a caller parses it.
     */
    @SerializedName("order_value")
    private String orderValue;

    public String getMessage() {
        return message;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getReservationReference() {
        return reservationReference;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getOrderValue() {
        return orderValue;
    }
}
