package com.rennevio.launch.consumer.api.data.item.tripdetailshistory;

/**
 * One order of the user. The fields carry their JSON key as Java name, so the accessors read like
 * getJourney_date. journey_date is "yyyy-MM-dd HH:mm:ss"; order_value is a whole amount as text.
 */
public class TripDetailsHistoryDetailList {

    private String pnr;

    private String journey_date;

    private String origin_city;

    private String destination_city;

    private String company_name;

    private String order_value;

    public String getPnr() {
        return pnr;
    }

    public String getJourney_date() {
        return journey_date;
    }

    public String getOrigin_city() {
        return origin_city;
    }

    public String getDestination_city() {
        return destination_city;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getOrder_value() {
        return order_value;
    }
}
