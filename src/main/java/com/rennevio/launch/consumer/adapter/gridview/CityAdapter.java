/*
 * Feeds a grid of city names and narrows it by a typed query. The adapter holds three lists: the
 * full city list as the search pool, the top cities shown while the query is blank, and the list
 * on screen, which starts as a copy of the top cities. getFilter builds a filter whose matching
 * runs on a worker thread and toggles the no-result label through the activity; publishResults
 * then swaps the on-screen list and refreshes the grid. getCount, getItem and getView all read
 * that on-screen list.
 */
package com.rennevio.launch.consumer.adapter.gridview;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.rennevio.launch.consumer.R;
import com.rennevio.launch.consumer.database.data.item.CityDataItem;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends BaseAdapter implements Filterable {

    private static final String TAG = "CityAdapter";

    private Activity activity;
    private List<CityDataItem> topCityDataItems;
    /**
     * Caller's full list, kept by reference; every query searches this pool, not the rows on
     * screen.
     */
    private List<CityDataItem> backUpCityDataItems;
    /**
     * Replaced whole by publishResults, so positions passed to getItem and getView index this
     * list.
     */
    private List<CityDataItem> cityDataItems;
    /**
     * Holder of the row being bound; getView sets it on every call before reading it.
     */
    private ViewHolder viewHolder;
    private LayoutInflater layoutInflater;
    private TextView noResultTextView;

    public CityAdapter(Activity activity, List<CityDataItem> cityDataItems,
                       List<CityDataItem> topCityDataItems, TextView noResultTextView) {
        this.activity = activity;
        this.backUpCityDataItems = cityDataItems;
        this.topCityDataItems = topCityDataItems;
        // Before any query is typed, only the top cities are shown.
        this.cityDataItems = new ArrayList<>(this.topCityDataItems);
        this.noResultTextView = noResultTextView;

        // The label follows the full city list here, so it starts visible only when there are no
        // cities at all.
        if (cityDataItems.size() == 0) {
            noResultTextView.setVisibility(View.VISIBLE);
        } else {
            noResultTextView.setVisibility(View.GONE);
        }

        this.layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return cityDataItems.size();
    }

    @Override
    public Object getItem(int position) {
        return cityDataItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is the id, so the same city can get a different id after filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CityDataItem cityDataItem = cityDataItems.get(position);
        // A recycled view already carries its holder as a tag; a new view gets its holder built
        // and tagged by inflatesView, which must run before the text is set.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.grid_item_district, parent, false);
            inflatesView(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.districtLabelTextView.setText(cityDataItem.getCityName());
        return convertView;
    }

    private void inflatesView(final View convertView) {
        viewHolder = new ViewHolder();
        viewHolder.districtLabelTextView = convertView.findViewById(R.id.district_label_text_view);
        convertView.setTag(viewHolder);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence filterValue) {
                final FilterResults results = new FilterResults();

                List<CityDataItem> filteredCityDataItems = new ArrayList<>();
                // Case-insensitive substring test after trimming both sides, so " port" matches
                // "Newport".
                for (int loop = 0; loop < backUpCityDataItems.size(); loop++) {
                    CityDataItem cityDataItem = backUpCityDataItems.get(loop);
                    if (cityDataItem.getCityName().trim().toLowerCase().contains(filterValue.toString().trim().toLowerCase())) {
                        filteredCityDataItems.add(cityDataItem);
                    }
                }

                // An empty or all-space query matches every city in the loop above, but the top
                // cities are shown instead.
                if (filterValue.toString().trim().length() == 0) {
                    results.count = topCityDataItems.size();
                    results.values = topCityDataItems;
                } else {
                    results.count = filteredCityDataItems.size();
                    results.values = filteredCityDataItems;
                }

                // performFiltering runs on a worker thread, so the label is changed through the
                // activity's UI thread.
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
            protected void publishResults(CharSequence charSequence, final FilterResults filterResults) {
                cityDataItems = (List<CityDataItem>) filterResults.values;
                // If the results carry no list, the top cities are shown again.
                if (cityDataItems == null) {
                    cityDataItems = topCityDataItems;
                }
                notifyDataSetChanged();
            }
        };
    }

    private static class ViewHolder {
        private TextView districtLabelTextView;
    }
}
