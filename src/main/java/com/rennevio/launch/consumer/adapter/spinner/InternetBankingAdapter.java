/*
 * Fills a spinner with the CIB entries that CibDataSource returns for the "internet_banking" type.
 * The constructor opens the source and caches the whole list, and the count, item lookup and row
 * building all draw on that one list. Each row reuses a recycled view when one is given, otherwise
 * it inflates spinner_item_row, then shows the entry's CIB name.
 */
package com.rennevio.launch.consumer.adapter.spinner;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennevio.launch.consumer.R;
import com.rennevio.launch.consumer.database.data.item.CibDataItem;
import com.rennevio.launch.consumer.database.data.source.CibDataSource;

import java.util.ArrayList;
import java.util.List;

public class InternetBankingAdapter extends BaseAdapter {

    private Activity activity;
    private List<CibDataItem> bankNames;
    private LayoutInflater inflater;
    CibDataSource cibDataSource;
    ArrayList<CibDataItem> cibDataItemList;

    public InternetBankingAdapter(Activity activity, List<CibDataItem> bankNames) {
        this.activity = activity;
        this.bankNames = bankNames;
        cibDataSource = new CibDataSource(activity);
        cibDataSource.open();

        // The list is fetched once here and is the only data the other methods read.
        cibDataItemList = cibDataSource.getAllCibDataItem("internet_banking");
    }

    @Override
    public int getCount() {
        return cibDataItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return cibDataItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // IDs equal positions, so they stay tied to an entry only while the order does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is obtained lazily from the activity and cached for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.spinner_item_row, null);

        TextView bankNameTV = convertView.findViewById(R.id.tvSpinner);

        // The position indexes the cached list directly, so it must be below getCount.
        String objName = cibDataItemList.get(position).getCibName();

        bankNameTV.setText(objName);
        cibDataSource.close();
        return convertView;
    }

}
