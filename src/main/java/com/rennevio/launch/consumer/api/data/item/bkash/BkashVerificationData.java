package com.rennevio.launch.consumer.api.data.item.bkash;

import com.google.gson.annotations.SerializedName;

/**
 * The "data" part of a successful bKash verification. The message is HTML.
 */
public class BkashVerificationData {

    @SerializedName("pnr")
    private String pnr;

    @SerializedName("message")
    private String message;

    public String getPnr() {
        return pnr;
    }

    public String getMessage() {
        return message;
    }
}
