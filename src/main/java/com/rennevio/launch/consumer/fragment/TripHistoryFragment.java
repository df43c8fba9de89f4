/*
 * Shows the logged-in user's trips in a tabbed pager. initializeOtherViewComponents builds a
 * TripHistoryTabsPagerAdapter on the child fragment manager with the user id from UserStatus, then
 * links the tab strip to the pager. onClick routes the back button to onBackPressed after the base
 * class handles the click.
 */
package com.rennevio.launch.consumer.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rennevio.launch.consumer.R;
import com.rennevio.launch.consumer.adapter.tabspager.TripHistoryTabsPagerAdapter;
import com.rennevio.launch.consumer.api.data.item.user.UserStatus;

import java.util.ArrayList;

/**
 * My trips (id 20): the past, upcoming and cancelled trips of the logged-in user, one tab each.
 */
public class TripHistoryFragment extends BaseFragment {
    private static final String TAG = TripHistoryFragment.class.getSimpleName();

    private TabLayout tripHistoryTabLayout;
    private ViewPager tripHistoryViewPager;

    public static TripHistoryFragment newInstance(ArrayList<Integer> previousFragmentIds, Parcelable parcelable) {
        TripHistoryFragment fragment = new TripHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("previousFragmentId", previousFragmentIds);
        bundle.putParcelable("parcelableFragmentItem", parcelable);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_trip_history, container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    void initializeEditTextComponents() {
    }

    @Override
    void initializeButtonComponents() {
    }

    @Override
    void initializeTextViewComponents() {
    }

    @Override
    void initializeOtherViewComponents() {
        tripHistoryViewPager = findViewById(R.id.trip_history_view_pager);
        // The child fragment manager makes this fragment own the tab pages, so they go away with
        // it instead of staying in the activity's manager.
        tripHistoryViewPager.setAdapter(new TripHistoryTabsPagerAdapter(getChildFragmentManager(),
                new UserStatus(getActivity()).getUser_id()));
        tripHistoryTabLayout = findViewById(R.id.trip_history_tab_layout);
        // setupWithViewPager takes the tab titles from the adapter and keeps the selected tab and
        // the shown page in step.
        tripHistoryTabLayout.setupWithViewPager(tripHistoryViewPager);
    }

    @Override
    void initializeOnclickListener() {
    }

    @Override
    void removeOnclickListener() {
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.back_button) {
            onBackPressed();
        }
    }
}
