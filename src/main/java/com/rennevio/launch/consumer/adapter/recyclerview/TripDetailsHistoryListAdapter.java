/*
 * Shows trips as rows with PNR, date and time, route, operator and fare, and reorders them by a
 * sort key passed through the Filter interface. A backup list holds the trips in their given order
 * and the on-screen list is a copy; setItems replaces both. The filter never removes rows:
 * performFiltering sorts a fresh copy of the backup by the key, and publishResults swaps it in and
 * refreshes. Binding, getItemCount and getItem read the on-screen list, so positions follow the
 * current sort order.
 */
package com.rennevio.launch.consumer.adapter.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennevio.launch.consumer.R;
import com.rennevio.launch.consumer.api.data.item.tripdetailshistory.TripDetailsHistoryDetailList;
import com.rennevio.launch.consumer.fragment.item.CalendarData;
import com.rennevio.launch.consumer.util.AppManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

public class TripDetailsHistoryListAdapter
        extends RecyclerView.Adapter<TripDetailsHistoryListAdapter.ViewHolder>
        implements Filterable {
    private Activity activity;
    private LayoutInflater layoutInflater;
    /**
     * Rows in the current sort order; getItemCount treats null as empty.
     */
    private List<TripDetailsHistoryDetailList> tripLists;
    /**
     * Trips in their given order; every sort starts from a copy of it, so sorts never compound.
     */
    private List<TripDetailsHistoryDetailList> backupTripLists;
    private AppManager appManager;
    private TextView noResultTextView;

    public TripDetailsHistoryListAdapter(Activity activity, List<TripDetailsHistoryDetailList> tripDetailsHistoryDetailLists,
                                         TextView noResultTextView) {
        this.activity = activity;
        this.backupTripLists = tripDetailsHistoryDetailLists;
        // The on-screen list starts as a copy in the given order.
        this.tripLists = new ArrayList<>(backupTripLists);
        this.noResultTextView = noResultTextView;
        this.layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        appManager = new AppManager(this.activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.list_item_trip_details_history, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Replaces both lists and toggles the no-result label through the UI thread; the rows redraw
     * only once the adapter is notified.
     */
    public void setItems(final List<TripDetailsHistoryDetailList> tripDetailsHistoryDetailLists) {
        this.backupTripLists = tripDetailsHistoryDetailLists;
        this.tripLists = new ArrayList<>(backupTripLists);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tripDetailsHistoryDetailLists.size() == 0) {
                    noResultTextView.setVisibility(View.VISIBLE);
                } else {
                    noResultTextView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Reads the on-screen list, so a position maps to the trip in the current sort order.
     */
    public TripDetailsHistoryDetailList getItem(int position) {
        return tripLists.get(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TripDetailsHistoryDetailList tripDetailsHistoryDetailList = tripLists.get(position);
        holder.pnrTextView.setText("PNR: " + tripDetailsHistoryDetailList.getPnr());

        String journeyDate = tripDetailsHistoryDetailList.getJourney_date();

        // journey_date must hold a date and a time separated by a space, with the date as
        // year-month-day; any other shape throws while the row is bound.
        String[] journeyDateSplit = journeyDate.split(" ");
        String time = journeyDateSplit[1];
        time = appManager.getTime(time);

        String date = journeyDateSplit[0];
        String[] dateSplit = date.split("-");

        // Calendar months count from zero, so a month field of 03 becomes index 2.
        Calendar calendar = new GregorianCalendar(Integer.parseInt(dateSplit[0]),
                Integer.parseInt(dateSplit[1]) - 1, Integer.parseInt(dateSplit[2]));

        CalendarData calendarData = new CalendarData(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // getHTMLFormatDate returns markup, which is why the row text goes through Html.fromHtml
        // below.
        String dateFormat = appManager.getHTMLFormatDate(calendarData, calendar);

        // Insert a comma before the last word of the date
        dateFormat = new StringBuffer(dateFormat).reverse().toString();
        // Reversing turns the last space into the first, and " , " reads the same backwards, so "A
        // B C" ends as "A B , C".
        dateFormat = dateFormat.replaceFirst(" ", " , ");
        dateFormat = new StringBuffer(dateFormat).reverse().toString();

        String dateTime = dateFormat + " at " + time;

        holder.tripTimeTextView.setText(Html.fromHtml(dateTime));
        holder.busTypeTextView.setText(tripDetailsHistoryDetailList.getOrigin_city() + " - " + tripDetailsHistoryDetailList.getDestination_city());
        holder.busOperatorNameTextView.setText(tripDetailsHistoryDetailList.getCompany_name());
        // order_value is parsed as a float into the ticket_fare format string; a non-numeric value
        // throws while the row is bound.
        String formattedPrice = String.format(activity.getResources().getString(R.string.ticket_fare),
                Float.parseFloat(tripDetailsHistoryDetailList.getOrder_value()));
        holder.newTicketPriceTextView.setText(formattedPrice);
        // Hide the divider only on the last row; recycled rows need both branches.
        if ((getItemCount() - 1) == position) {
            holder.listDivider.setVisibility(View.GONE);
        } else {
            holder.listDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return tripLists != null ? tripLists.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The constraint is a sort key, not search text, and the count always equals the
                // backup size, because no row is dropped.
                final FilterResults results = new FilterResults();
                List<TripDetailsHistoryDetailList> tripList = getTripListsSorted(constraint);
                results.count = tripList.size();
                results.values = tripList;
                Log.e("VALUES", results.values.toString());
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                Log.e("VALUES", results.values.toString());
                tripLists = (List<TripDetailsHistoryDetailList>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    private List<TripDetailsHistoryDetailList> getTripListsSorted(CharSequence constraint) {
        List<TripDetailsHistoryDetailList> sortedTripLists = new ArrayList<>(backupTripLists);
        Log.e("TAG", "" + sortedTripLists.size());

        // Keys are exact strings; ":1" and ":2" pick opposite directions, and an unknown key
        // leaves the copy in backup order. Collections.sort is stable, so trips with equal keys
        // keep their backup order.
        if (constraint.toString().equals("operator:1")) {
            Log.e("VALUES", "operator:1");
            // Company names compare by String.compareTo, which is case-sensitive, so "Zeta" sorts
            // before "alpha".
            Collections.sort(sortedTripLists, new Comparator<TripDetailsHistoryDetailList>() {
                @Override
                public int compare(TripDetailsHistoryDetailList o1, TripDetailsHistoryDetailList o2) {
                    return o1.getCompany_name().compareTo(o2.getCompany_name());
                }
            });
        } else if (constraint.toString().equals("operator:2")) {
            Collections.sort(sortedTripLists, new Comparator<TripDetailsHistoryDetailList>() {
                @Override
                public int compare(TripDetailsHistoryDetailList o1, TripDetailsHistoryDetailList o2) {
                    return o2.getCompany_name().compareTo(o1.getCompany_name());
                }
            });
        } else if (constraint.toString().equals("departure:1")) {
            // departure:1 puts the latest journey_date first; dates compare as text, which follows
            // time order only for zero-padded year-month-day strings.
            Collections.sort(sortedTripLists, new Comparator<TripDetailsHistoryDetailList>() {
                @Override
                public int compare(TripDetailsHistoryDetailList o1, TripDetailsHistoryDetailList o2) {
                    return o2.getJourney_date().compareTo(o1.getJourney_date());
                }
            });
        } else if (constraint.toString().equals("departure:2")) {
            // departure:2 is the reverse, earliest first.
            Collections.sort(sortedTripLists, new Comparator<TripDetailsHistoryDetailList>() {
                @Override
                public int compare(TripDetailsHistoryDetailList o1, TripDetailsHistoryDetailList o2) {
                    return o1.getJourney_date().compareTo(o2.getJourney_date());
                }
            });
        } else if (constraint.toString().equals("fare:1")) {
            // fare:1 puts the cheapest trip first through sortFare; fare:2 swaps the arguments so
            // the dearest comes first.
            Collections.sort(sortedTripLists, new Comparator<TripDetailsHistoryDetailList>() {
                @Override
                public int compare(TripDetailsHistoryDetailList o1, TripDetailsHistoryDetailList o2) {
                    return sortFare(o1, o2);
                }
            });
        } else if (constraint.toString().equals("fare:2")) {
            Collections.sort(sortedTripLists, new Comparator<TripDetailsHistoryDetailList>() {
                @Override
                public int compare(TripDetailsHistoryDetailList o1, TripDetailsHistoryDetailList o2) {
                    return sortFare(o2, o1);
                }
            });
        }
        // A new list of the backup's size, so publishResults can swap it in while the backup keeps
        // its order.
        return sortedTripLists;
    }

    /**
     * Returns a negative value when the first argument has the smaller fare. Fares are compared as
     * floats, as the rows show them.
     */
    private int sortFare(TripDetailsHistoryDetailList o1, TripDetailsHistoryDetailList o2) {
        // Numbers, not text: "95" against "120.5" gives -1 here, though as strings "120.5" would
        // sort first. Each fare is parsed on every comparison, and a non-numeric value throws out
        // of Collections.sort.
        if (Float.parseFloat(o1.getOrder_value())
                < Float.parseFloat(o2.getOrder_value())) {
            return -1;
        } else if (Float.parseFloat(o1.getOrder_value())
                > Float.parseFloat(o2.getOrder_value())) {
            return 1;
        } else {
            return 0;
        }
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView pnrTextView;
        private TextView tripTimeTextView;
        private TextView busOperatorNameTextView;
        private TextView busTypeTextView;
        private TextView newTicketPriceTextView;
        private View listDivider;

        public ViewHolder(View rootView) {
            super(rootView);
            tripTimeTextView = rootView.findViewById(R.id.trip_time_text_view);
            busOperatorNameTextView = rootView.findViewById(R.id.bus_operator_name_text_view);
            busTypeTextView = rootView.findViewById(R.id.bus_type_text_view);
            pnrTextView = rootView.findViewById(R.id.trip_pnr_text_view);
            newTicketPriceTextView = rootView.findViewById(R.id.ticket_price_new_text_view);
            listDivider = itemView.findViewById(R.id.list_divider);
        }
    }
}
