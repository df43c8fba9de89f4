/*
 * Shows the current offers. onCreate reads the offers JSON from AppManager and parses it with Gson
 * into OffersPreference. It then removes every offer whose valid-till time is now or earlier, and
 * keeps offers whose valid-till is the text null. initializeOtherViewComponents binds the filtered
 * list to a vertical RecyclerView through OffersListAdapter, and shows the no-offers text instead
 * when the list is empty.
 */
package com.rennevio.launch.consumer.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rennevio.launch.consumer.R;
import com.rennevio.launch.consumer.adapter.recyclerview.OffersListAdapter;
import com.rennevio.launch.consumer.api.data.item.handshake.offer.RennevioOffer;
import com.rennevio.launch.consumer.util.AppManager;
import com.rennevio.launch.consumer.util.OffersPreference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/*
This class will allow users to
1. See ongoing rennevio offers
 */


public class OffersFragment extends BaseFragment {

    private static final String TAG = "OffersFragment";

    /*views*/
    private TextView noOffersTextView;

    /*recyclerview*/
    private RecyclerView offersRecyclerView;
    private LinearLayoutManager linearLayoutManager;
    private OffersListAdapter offersListAdapter;

    /*objects*/
    private List<RennevioOffer> rennevioOffers;

    /*utils*/
    private AppManager appManager;

    /**
     * Uses the same argument keys as the search screen's factory, previousFragmentId and
     * parcelableFragmentItem.
     */
    public static OffersFragment newInstance(ArrayList<Integer> previousFragmentIds, Parcelable parcelable) {
        OffersFragment fragment = new OffersFragment();
        Bundle args = new Bundle();
        args.putIntegerArrayList("previousFragmentId", previousFragmentIds);
        args.putParcelable("parcelableFragmentItem", parcelable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appManager = new AppManager(getActivity());

        // Filtering runs before any view exists, so the adapter created later receives the list
        // that is already filtered.
        createOffersMenu();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    private void createOffersMenu() {
        Gson gson = new GsonBuilder().create();
        // The stored JSON must map onto OffersPreference; the offer list read from it is then
        // filtered in place.
        OffersPreference offersPreference = gson.fromJson(appManager.getOffers(), OffersPreference.class);
        rennevioOffers = offersPreference.getRennevioOfferList();

        /*now filter by time*/
        for (int i = 0; i < rennevioOffers.size(); i++) {
            long hours = -1;
            //convert offer string to hour difference
            if (!rennevioOffers.get(i).getValidTill().equals("null")) {
                Calendar currentTime = Calendar.getInstance();
                Log.d("Recent Search", "Current time => " + currentTime.getTime());
                Calendar validTillTime = Calendar.getInstance();
                // Parses the valid-till text in the pattern yyyy-MM-dd HH:mm:ss, read in the
                // default time zone.
                SimpleDateFormat mysqlFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String validTill = rennevioOffers.get(i).getValidTill();
                try {
                    validTillTime.setTime(mysqlFormat.parse(validTill));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Log.d("Recent Search", "Received time => " + validTillTime.getTime());
                // A positive difference means the end time has already passed.
                long ms = currentTime.getTimeInMillis() - validTillTime.getTimeInMillis();
                long hourInMillis = 3600000;
                // Rounded down, not toward zero: an offer ending in 30 minutes gives -0.5 h, which
                // becomes -1, so it is kept; one that ended 30 minutes ago gives 0 and is removed.
                hours = (long) Math.floor((double) ms / hourInMillis);
                Log.d("Recent Search", "Difference => " + hours);
            }
            // Removing at index i shifts the next offer into slot i. i is stepped back so that
            // offer is checked on the next pass. For example, removing index 2 of 5 moves the old
            // index 3 into index 2.
            if (hours >= 0) {
                rennevioOffers.remove(i);
                i--;
            }
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_offers, container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    void initializeButtonComponents() {

    }

    @Override
    void initializeEditTextComponents() {

    }

    @Override
    void initializeTextViewComponents() {
        noOffersTextView = findViewById(R.id.no_offers_text_view);
    }

    @Override
    void initializeOtherViewComponents() {

        offersRecyclerView = rootView.findViewById(R.id.offers_recycler_view);
        linearLayoutManager = new LinearLayoutManager(getContext());
        offersRecyclerView.setLayoutManager(linearLayoutManager);
        offersRecyclerView.setHasFixedSize(true);
        offersListAdapter = new OffersListAdapter(getContext(), rennevioOffers);
        offersRecyclerView.setAdapter(offersListAdapter);

        // Visibility changes here only for the empty list, which hides the RecyclerView and shows
        // noOffersTextView.
        if (rennevioOffers.size() == 0) {
            offersRecyclerView.setVisibility(View.GONE);
            noOffersTextView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    void initializeOnclickListener() {

    }

    @Override
    void removeOnclickListener() {

    }
}
