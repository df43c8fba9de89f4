/*
 * Wraps the ticket policy that sits under the "policy" key of the trip search data.
 */
package com.rennevio.launch.consumer.api.data.item.bookticket;

import com.google.gson.annotations.SerializedName;

public class Policy {

    @SerializedName("ticket_policy")
    private TicketPolicy ticketPolicy;

    public TicketPolicy getTicketPolicy() {
        return ticketPolicy;
    }
}
