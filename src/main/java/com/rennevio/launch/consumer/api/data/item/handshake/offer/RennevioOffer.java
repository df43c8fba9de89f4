package com.rennevio.launch.consumer.api.data.item.handshake.offer;

import com.google.gson.annotations.SerializedName;

/**
 * An offer shown on the offers screen. valid_till is "yyyy-MM-dd HH:mm:ss" or the text "null" for
 * an offer without end.
 */
public class RennevioOffer {

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("valid_till")
    private String validTill;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getValidTill() {
        return validTill;
    }
}
