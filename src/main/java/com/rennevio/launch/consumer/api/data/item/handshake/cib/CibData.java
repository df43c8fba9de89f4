package com.rennevio.launch.consumer.api.data.item.handshake.cib;

import com.google.gson.annotations.SerializedName;

/**
 * A card or bank with the gateway charge in percent.
 */
public class CibData {

    private String short_code;

    @SerializedName("name")
    private String name;

    @SerializedName("percentage")
    private float percentage;

    public String getShort_code() {
        return short_code;
    }

    public String getName() {
        return name;
    }

    public float getPercentage() {
        return percentage;
    }
}
