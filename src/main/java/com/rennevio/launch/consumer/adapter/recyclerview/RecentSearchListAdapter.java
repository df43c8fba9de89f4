/*
 * Shows recent searches as rows of origin city, destination city and journey date, with a divider
 * under every row but the last. The list is held by reference and only read while binding;
 * setItems replaces it, and the rows change only after the adapter is notified.
 */
package com.rennevio.launch.consumer.adapter.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennevio.launch.consumer.R;
import com.rennevio.launch.consumer.adapter.recyclerview.item.RecentSearchItem;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class RecentSearchListAdapter extends RecyclerView.Adapter<RecentSearchListAdapter.ViewHolder> {
    private Context context;
    private List<RecentSearchItem> recentSearchItems;
    private LayoutInflater layoutInflater;
    /**
     * Renders the journey date as short weekday, two-digit day and short month name; Locale.US
     * keeps those names in English whatever the device language.
     */
    private SimpleDateFormat journeyDateFormat = new SimpleDateFormat("EEE, dd MMM", Locale.US);

    public RecentSearchListAdapter(Context context, List<RecentSearchItem> recentSearchItems) {
        this.context = context;
        this.recentSearchItems = recentSearchItems;
        this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.list_item_recent_search, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Replaces the list by reference; rows redraw only once the adapter is notified of the change.
     */
    public void setItems(List<RecentSearchItem> recentSearchItems) {
        this.recentSearchItems = recentSearchItems;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RecentSearchItem recentSearchItem = this.recentSearchItems.get(position);

        // Hide the divider only on the last row; both branches are set because views are recycled,
        // so a reused last row must get its divider back when it moves up.
        if ((getItemCount() - 1) == position) {
            holder.listDivider.setVisibility(View.GONE);
        } else {
            holder.listDivider.setVisibility(View.VISIBLE);
        }

        holder.fromCityTextView.setText(recentSearchItem.getFromCity());
        holder.toCityTextView.setText(recentSearchItem.getToCity());
        holder.journeyDateTextView.setText(journeyDateFormat.format(recentSearchItem.getDateOfJourney()));
    }

    @Override
    public int getItemCount() {
        return recentSearchItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView fromCityTextView;
        private TextView toCityTextView;
        private TextView journeyDateTextView;
        private View listDivider;

        public ViewHolder(View rootView) {
            super(rootView);
            this.journeyDateTextView = rootView.findViewById(R.id.journey_date_text_view);
            this.toCityTextView = rootView.findViewById(R.id.to_city_text_view);
            this.fromCityTextView = rootView.findViewById(R.id.from_city_text_view);
            this.listDivider = itemView.findViewById(R.id.list_divider);
        }
    }
}
