package com.rennevio.launch.consumer.api.data.item.bkash;

import com.google.gson.annotations.SerializedName;

/**
 * Response envelope of the bKash verification. "data" is null when the payment was not verified,
 * and "error" then carries the messages. Other screens parse their error bodies with it too.
 */
public class BkashVerificationMessage {

    @SerializedName("data")
    private BkashVerificationData data;

    @SerializedName("error")
    private Error error;

    public BkashVerificationData getData() {
        return data;
    }

    public Error getError() {
        return error;
    }
}
