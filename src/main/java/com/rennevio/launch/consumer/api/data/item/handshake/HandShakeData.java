/*
 * Gson fills every field from the handshake's "data" object. The four fields without
 * @SerializedName, the three flags and bkash_ui, are matched by their Java name, so renaming one
 * of them stops it from being read. A missing key leaves a flag false and an object or list null.
 */
package com.rennevio.launch.consumer.api.data.item.handshake;

import com.google.gson.annotations.SerializedName;
import com.rennevio.launch.consumer.api.data.item.handshake.cib.CardNames;
import com.rennevio.launch.consumer.api.data.item.handshake.offer.RennevioOffer;
import com.rennevio.launch.consumer.api.data.item.handshake.paymentmethods.PaymentMethods;

import java.util.List;

/**
 * The "data" part of the handshake: settings, fees, bKash texts, offers and the lookup tables the
 * splash screen stores. The snake_case fields keep their JSON key as Java name, so their accessors
 * read like isApp_specific_discount.
 */
public class HandShakeData {

    @SerializedName("hash")
    private String hash;

    /**
     * Gson leaves a primitive at its default, so an absent key reads as false here.
     */
    private boolean app_specific_discount;

    private boolean bkash_offline_payment;

    private boolean bkash_online_payment;

    /**
     * Percentage of the amount.
     */
    @SerializedName("bkash_fee")
    private float bkashFee;

    /**
     * Fee per cabin.
     */
    @SerializedName("rennevio_fee")
    private float rennevioFee;

    /**
     * Null when the key is absent, as for every object and list field here.
     */
    private BkashUI bkash_ui;

    /**
     * OffersListAdapter shows these and reads each offer's valid_till, comparing it with the text
     * "null".
     */
    @SerializedName("offers")
    private List<RennevioOffer> rennevioOfferList;

    @SerializedName("card_names")
    private CardNames cardNames;

    @SerializedName("payment_methods")
    private PaymentMethods paymentMethods;

    @SerializedName("cities")
    private List<City> cities;

    /**
     * Each area names its city through city_id, the same key that City has.
     */
    @SerializedName("cod_coverages")
    private List<CodCoverage> codCoverages;

    public String getHash() {
        return hash;
    }

    public boolean isApp_specific_discount() {
        return app_specific_discount;
    }

    public boolean isBkash_offline_payment() {
        return bkash_offline_payment;
    }

    public boolean isBkash_online_payment() {
        return bkash_online_payment;
    }

    public float getBkashFee() {
        return bkashFee;
    }

    public float getRennevioFee() {
        return rennevioFee;
    }

    public BkashUI getBkash_ui() {
        return bkash_ui;
    }

    public List<RennevioOffer> getRennevioOfferList() {
        return rennevioOfferList;
    }

    public CardNames getCardNames() {
        return cardNames;
    }

    public PaymentMethods getPaymentMethods() {
        return paymentMethods;
    }

    public List<City> getCities() {
        return cities;
    }

    public List<CodCoverage> getCodCoverages() {
        return codCoverages;
    }
}
