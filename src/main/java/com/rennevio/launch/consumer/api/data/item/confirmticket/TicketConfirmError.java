package com.rennevio.launch.consumer.api.data.item.confirmticket;

import com.google.gson.annotations.SerializedName;

/**
 * The booking's error: the code as text and a single message.
 */
public class TicketConfirmError {

    @SerializedName("code")
    private String code;

    @SerializedName("message")
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
