package com.rennevio.launch.consumer.api.data.item.bkash;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The "error" object of a response: a numeric code (801 asks for an app update) and the messages
 * to show.
 */
public class Error {

    @SerializedName("code")
    private int code;

    @SerializedName("messages")
    private ArrayList<String> messages;

    public int getCode() {
        return code;
    }

    public ArrayList<String> getMessages() {
        return messages;
    }
}
