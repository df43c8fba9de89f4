package com.rennevio.launch.consumer.api.data.item.handshake.cib;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The cards and the internet banking banks the gateway takes.
 */
public class CardNames {

    @SerializedName("cards")
    private List<CibData> cards;

    @SerializedName("internet_banking")
    private List<CibData> internetBanking;

    public List<CibData> getCards() {
        return cards;
    }

    public List<CibData> getInternetBanking() {
        return internetBanking;
    }
}
