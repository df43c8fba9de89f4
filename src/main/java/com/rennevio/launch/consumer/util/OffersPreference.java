package com.rennevio.launch.consumer.util;

import com.google.gson.annotations.SerializedName;
import com.rennevio.launch.consumer.api.data.item.handshake.offer.RennevioOffer;

import java.util.List;

/**
 * The handshake's offers, kept as one JSON string by AppManager.setOffers. Gson reads the list
 * back as a mutable ArrayList.
 */
public class OffersPreference {

    @SerializedName("rennevio_offers")
    private List<RennevioOffer> rennevioOfferList;

    /**
     * No-argument constructor that Gson can call before it fills the fields.
     */
    public OffersPreference() {

    }

    public OffersPreference(List<RennevioOffer> rennevioOfferList) {
        this.rennevioOfferList = rennevioOfferList;
    }

    public List<RennevioOffer> getRennevioOfferList() {
        return rennevioOfferList;
    }
}
