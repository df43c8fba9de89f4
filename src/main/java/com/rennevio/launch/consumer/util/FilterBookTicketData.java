package com.rennevio.launch.consumer.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rennevio.launch.consumer.api.data.item.bookticket.BookTicket;
import com.rennevio.launch.consumer.api.data.item.trip.TripList;
import com.rennevio.launch.consumer.fragment.item.FilterData;

import java.util.Iterator;

/**
 * Builds the trip list of the filter screen's choice locally: the search result carried as JSON
 * in FilterData, with only the trips whose vessel type (TripDetail bus_type) equals
 * FilterData.getBusType().
 */
public class FilterBookTicketData {

    private static final String TAG = FilterBookTicketData.class.getSimpleName();

    private FilterData filterData;

    public FilterBookTicketData(FilterData filterData) {
        this.filterData = filterData;
    }

    public BookTicket getBookTicket() {
        Gson gson = new GsonBuilder().create();
        BookTicket bookTicket = gson.fromJson(filterData.getBookTicketAsJson(), BookTicket.class);

        Iterator<TripList> iterator = bookTicket.getBookTicketData().getTrip().getTripLists().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getTripDetail().getBusType() != filterData.getBusType()) {
                iterator.remove();
            }
        }
        Log.d(TAG, "trips of bus type " + filterData.getBusType() + ": "
                + bookTicket.getBookTicketData().getTrip().getTripLists().size());
        return bookTicket;
    }
}
