/*
 * Shows trip search results in a RecyclerView and reorders them on request. Two lists are kept:
 * backupTripLists, the list as given, and tripLists, a copy that binding and getItem read.
 * getTripListsSorted builds a fresh copy of the backup for a sort key and serves both setItems and
 * the Filter, whose performFiltering sorts off the main thread and whose publishResults swaps in
 * the shown list and refreshes. setItems also toggles the no-result text on the UI thread, but it
 * does not notify the adapter.
 */
package com.rennevio.launch.consumer.adapter.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennevio.launch.consumer.R;
import com.rennevio.launch.consumer.api.data.item.trip.TripList;
import com.rennevio.launch.consumer.util.AppManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Trip search result list whose Filter sorts rather than narrows, like
 * TripDetailsHistoryListAdapter. The constraint is "operator:N", "departure:N" or "fare:N", N 1
 * for ascending and 2 for descending.
 */
public class BookTicketListAdapter extends RecyclerView.Adapter<BookTicketListAdapter.ViewHolder>
        implements Filterable {
    private static final String TAG = BookTicketListAdapter.class.getSimpleName();

    private Activity activity;
    private LayoutInflater layoutInflater;
    private List<TripList> tripLists;
    /**
     * The list as given, never sorted in place, so every sort starts from its order.
     */
    private List<TripList> backupTripLists;
    private AppManager appManager;
    private TextView noResultTextView;
    private String eidDate;

    public BookTicketListAdapter(Activity activity, List<TripList> tripLists, TextView noResultTextView) {
        this.activity = activity;
        // The passed list becomes the backup and the shown list is a copy, so sorting never
        // reorders the passed list.
        this.backupTripLists = tripLists;
        this.tripLists = new ArrayList<>(backupTripLists);
        this.noResultTextView = noResultTextView;
        this.layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        appManager = new AppManager(this.activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.list_item_book_ticket, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Replaces both lists without notifying the adapter, and shows the no-result text for an
     * empty list.
     */
    public void setItems(List<TripList> tripLists) {
        // An empty key matches no prefix, so the items are shown in the order given.
        setItems(tripLists, "");
    }

    /**
     * Like setItems(List), with the shown list sorted by sortKey.
     */
    public void setItems(final List<TripList> tripLists, String sortKey) {
        this.backupTripLists = tripLists;
        // Reads the backup assigned on the line above, so these two lines must stay in this order.
        this.tripLists = getTripListsSorted(sortKey);

        // Posted to the UI thread so the visibility change works when setItems is called off the
        // main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tripLists.size() == 0) {
                    noResultTextView.setVisibility(View.VISIBLE);
                } else {
                    noResultTextView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * "yyyy-MM-dd" of Eid, shown on every row while the search date is in the Eid schedule.
     */
    public void setEidDate(String eidDate) {
        this.eidDate = eidDate;
    }

    public TripList getItem(int position) {
        return tripLists.get(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TripList tripList = tripLists.get(position);
        holder.busOperatorNameTextView.setText(tripList.getOperator().getCompanyName());
        holder.busTypeTextView.setText(tripList.getTripDetail().getBusDescription());
        holder.departureTimeTextView.setText(appManager.getTime(tripList.getTripDetail().getTripOriginTime()));
        holder.ticketFareTextView.setText(String.format(activity.getResources().getString(R.string.ticket_fare),
                tripList.getTripDetail().getFare()));
        holder.availableSeatsTextView.setText(activity.getString(R.string.available_cabins,
                tripList.getTripDetail().getAvailableSeats()));
        // Null means no Eid date was set, which hides the line on every row.
        if (eidDate != null) {
            holder.eidDateTextView.setText(activity.getString(R.string.eid_date, eidDate));
            holder.eidDateTextView.setVisibility(View.VISIBLE);
        } else {
            holder.eidDateTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return tripLists != null ? tripLists.size() : 0;
    }

    @Override
    public Filter getFilter() {
        // A new Filter on each call: sorting runs off the main thread in performFiltering and its
        // result is applied on the main thread in publishResults.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // The copy is sorted, so the backup keeps the server's order.
                List<TripList> sortedTripLists = getTripListsSorted(constraint);
                results.count = sortedTripLists.size();
                results.values = sortedTripLists;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaced whole and followed by a full refresh, since any position may have
                // moved.
                tripLists = (List<TripList>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * An unrecognised key gives an unsorted copy of the backup.
     */
    private List<TripList> getTripListsSorted(CharSequence constraint) {
        // Always a new list, so the shown list and the backup never share one.
        List<TripList> sortedTripLists = new ArrayList<>(backupTripLists);
        String key = constraint.toString();
        Log.d(TAG, "sort " + key);
        Comparator<TripList> comparator = null;

        if (key.startsWith("operator:")) {
            comparator = new Comparator<TripList>() {
                @Override
                public int compare(TripList o1, TripList o2) {
                    // Case-insensitive, so names differing only in case sort together.
                    return o1.getOperator().getCompanyName().compareToIgnoreCase(o2.getOperator().getCompanyName());
                }
            };
        } else if (key.startsWith("departure:")) {
            comparator = new Comparator<TripList>() {
                @Override
                public int compare(TripList o1, TripList o2) {
                    // "HH:mm:ss" is zero-padded, so text order is time order.
                    return o1.getTripDetail().getTripOriginTime().compareTo(o2.getTripDetail().getTripOriginTime());
                }
            };
        } else if (key.startsWith("fare:")) {
            comparator = new Comparator<TripList>() {
                @Override
                public int compare(TripList o1, TripList o2) {
                    // Compares fares as numbers, so a fare of 99.5 comes before 100.0.
                    return Float.compare(o1.getTripDetail().getFare(), o2.getTripDetail().getFare());
                }
            };
        }

        // The direction suffix is checked apart from the field, so "fare:1" sorts cheapest first,
        // "fare:2" dearest first, and "fare:3" keeps the given order. Collections.sort is stable,
        // so trips that compare equal keep their order from the backup in both directions.
        if (comparator != null && key.endsWith(":1")) {
            Collections.sort(sortedTripLists, comparator);
        } else if (comparator != null && key.endsWith(":2")) {
            Collections.sort(sortedTripLists, Collections.reverseOrder(comparator));
        }
        return sortedTripLists;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView busOperatorNameTextView;
        private TextView busTypeTextView;
        private TextView departureTimeTextView;
        private TextView ticketFareTextView;
        private TextView availableSeatsTextView;
        private TextView eidDateTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            busOperatorNameTextView = itemView.findViewById(R.id.bus_operator_name_text_view);
            busTypeTextView = itemView.findViewById(R.id.bus_type_text_view);
            departureTimeTextView = itemView.findViewById(R.id.departure_time_text_view);
            ticketFareTextView = itemView.findViewById(R.id.ticket_fare_text_view);
            availableSeatsTextView = itemView.findViewById(R.id.available_seats_text_view);
            eidDateTextView = itemView.findViewById(R.id.eid_date_text_view);
        }
    }
}
