package com.rennevio.launch.consumer.api.data.item.bookticket;

import com.google.gson.annotations.SerializedName;

/**
 * The "data" part of the trip search: the trips, the Eid date (absent outside Eid) and the ticket
 * policy.
 */
public class BookTicketData {

    @SerializedName("trip")
    private Trip trip;

    /**
     * Date as "yyyy-MM-dd", or null.
     */
    @SerializedName("eid_date")
    private String eidDate;

    @SerializedName("policy")
    private Policy policy;

    public Trip getTrip() {
        return trip;
    }

    public String getEidDate() {
        return eidDate;
    }

    public Policy getPolicy() {
        return policy;
    }
}
