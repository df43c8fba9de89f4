package com.rennevio.launch.consumer.api.data.item.user;

import com.google.gson.annotations.SerializedName;
import com.rennevio.launch.consumer.api.data.item.bkash.Error;

/**
 * Response envelope of sign up and log in: "data" is the user, "error" the refusal.
 */
public class UserVerification {

    @SerializedName("data")
    private UserData data;

    @SerializedName("error")
    private Error error;

    public UserData getData() {
        return data;
    }

    public Error getError() {
        return error;
    }
}
