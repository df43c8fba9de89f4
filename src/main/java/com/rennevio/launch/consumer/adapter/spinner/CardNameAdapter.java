/*
 * Supplies spinner rows from the CIB entries that CibDataSource returns for the "cards" type. The
 * constructor opens the source and loads the full list once, and getCount, getItem and getView all
 * read that same cached list. getView inflates spinner_item_row when no recycled view is passed
 * and writes the entry's CIB name into its text view.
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

public class CardNameAdapter extends BaseAdapter {

    private Activity activity;
    private List<CibDataItem> bankNames;
    private LayoutInflater inflater;
    CibDataSource cibDataSource;
    ArrayList<CibDataItem> cibDataItemArrayList;

    public CardNameAdapter(Activity activity, List<CibDataItem> bankNames) {
        this.activity = activity;
        this.bankNames = bankNames;
        cibDataSource = new CibDataSource(activity);
        cibDataSource.open();

        // This fetch is the only read of the source; every later method works from the list it
        // returns.
        cibDataItemArrayList = cibDataSource.getAllCibDataItem("cards");
    }

    @Override
    public int getCount() {
        return cibDataItemArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return cibDataItemArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so an ID only keeps pointing at one entry while the list
        // order stays fixed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is looked up on the first call and reused on every later one.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row keeps its inflated layout, and only its text is replaced below.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.spinner_item_row, null);

        TextView bankNameTV = convertView.findViewById(R.id.tvSpinner);

        String objName = cibDataItemArrayList.get(position).getCibName();

        bankNameTV.setText(objName);
        // The row text is already set from the cached list, so the source is not read again here.
        cibDataSource.close();

        return convertView;
    }
}
