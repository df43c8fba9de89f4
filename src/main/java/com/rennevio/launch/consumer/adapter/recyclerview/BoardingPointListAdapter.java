/*
 * Lists boarding points with their times and narrows them by a typed location name. The list
 * passed in stays as the search pool, and the on-screen list starts as a copy of it. The filter
 * matches on a worker thread, toggles the no-result label through the activity and hands its list
 * to publishResults, which swaps the on-screen list and refreshes. Binding, getItemCount and
 * getItem all read the on-screen list, so positions refer to the filtered rows.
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
import com.rennevio.launch.consumer.adapter.recyclerview.item.BoardingPointItem;
import com.rennevio.launch.consumer.adapter.recyclerview.item.RecyclerViewBaseItem;
import com.rennevio.launch.consumer.util.AppManager;

import java.util.ArrayList;
import java.util.List;

public class BoardingPointListAdapter extends RecyclerView.Adapter<BoardingPointListAdapter.ViewHolder>
        implements Filterable {
    private Activity activity;
    private LayoutInflater layoutInflater;
    private List<RecyclerViewBaseItem> recyclerViewBaseItems;
    /**
     * Caller's list kept by reference as the search pool; each item must be a BoardingPointItem,
     * since both binding and filtering cast to it.
     */
    private List<RecyclerViewBaseItem> backupRecyclerViewBaseItems;
    private AppManager appManager;
    private TextView noResultTextView;

    public BoardingPointListAdapter(Activity activity, List<RecyclerViewBaseItem> recyclerViewBaseItems,
                                    TextView noResultTextView) {
        this.activity = activity;
        this.backupRecyclerViewBaseItems = recyclerViewBaseItems;
        // Before any query, every boarding point is shown.
        this.recyclerViewBaseItems = new ArrayList<>(this.backupRecyclerViewBaseItems);
        this.layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.noResultTextView = noResultTextView;
        // Turns each stored location time into display text when a row is bound.
        appManager = new AppManager(this.activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.list_item_boarding_point, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BoardingPointItem boardingPointItem = (BoardingPointItem) recyclerViewBaseItems.get(position);
        holder.boardingPointTextView.setText(boardingPointItem.getLocationName());
        holder.boardingTimeTextView.setText(appManager.getTime(boardingPointItem.getLocationTime()));
    }

    @Override
    public int getItemCount() {
        return recyclerViewBaseItems.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence filterValue) {
                final FilterResults results = new FilterResults();
                List<RecyclerViewBaseItem> filteredBoardingPointItems = new ArrayList<>();
                for (int loop = 0; loop < backupRecyclerViewBaseItems.size(); loop++) {
                    BoardingPointItem boardingPointItem = (BoardingPointItem) backupRecyclerViewBaseItems.get(loop);
                    // Case-insensitive substring match on the trimmed location name, so "gate"
                    // matches "North Gate".
                    if (boardingPointItem.getLocationName().trim().toLowerCase().contains(filterValue.toString().trim().toLowerCase())) {
                        filteredBoardingPointItems.add(boardingPointItem);
                    }
                }

                // An empty or all-space query yields the pool itself, not the matched copy.
                if (filterValue.toString().trim().length() == 0) {
                    results.count = backupRecyclerViewBaseItems.size();
                    results.values = backupRecyclerViewBaseItems;
                } else {
                    results.count = filteredBoardingPointItems.size();
                    results.values = filteredBoardingPointItems;
                }

                // Filtering runs off the UI thread, so the no-result label is toggled through the
                // activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (results.count == 0) {
                            noResultTextView.setVisibility(View.VISIBLE);
                        } else {
                            noResultTextView.setVisibility(View.GONE);
                        }
                    }
                });
                Log.e("VALUES", results.values.toString());
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                recyclerViewBaseItems = (List<RecyclerViewBaseItem>) filterResults.values;
                // A missing result list falls back to the full pool.
                if (recyclerViewBaseItems == null) {
                    recyclerViewBaseItems = backupRecyclerViewBaseItems;
                }
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Reads the on-screen list, so a tapped position maps to the filtered row, not to its place in
     * the pool.
     */
    public RecyclerViewBaseItem getItem(int position) {
        return recyclerViewBaseItems.get(position);
    }

    /**
     * Looks up the two text views once per created row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView boardingPointTextView;
        private TextView boardingTimeTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            boardingPointTextView = itemView.findViewById(R.id.boarding_point_text_view);
            boardingTimeTextView = itemView.findViewById(R.id.boarding_time_text_view);
        }
    }
}
