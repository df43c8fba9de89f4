/*
 * Backs a three-tab pager of trip history. Each page is a new TripDetailsHistoryFragment whose
 * "api" argument is a URL built from the user ID passed to the constructor. The tab titles follow
 * the same order as the pages: past, upcoming and cancelled.
 */
package com.rennevio.launch.consumer.adapter.tabspager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.rennevio.launch.consumer.fragment.TripDetailsHistoryFragment;
import com.rennevio.launch.consumer.util.API;

/**
 * A FragmentPagerAdapter that returns a trip history fragment for past, upcoming and cancelled trips.
 */
public class TripHistoryTabsPagerAdapter extends FragmentPagerAdapter {

    FragmentManager fm;
    String userId;

    public TripHistoryTabsPagerAdapter(FragmentManager fm, String userId) {
        super(fm);
        this.fm = fm;
        this.userId = userId;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new TripDetailsHistoryFragment();
        Bundle args = new Bundle();
        switch (position) {
            case 0:
                // With user ID "42" this is the base URL followed by "/42/trips/past"; positions 1
                // and 2 differ only in the last segment.
                args.putString("api", API.TRIP_DETAILS_HISTORY_BASE_API_URL + "/" + userId + "/trips/past");
                fragment.setArguments(args);
                break;
            case 1:
                args.putString("api", API.TRIP_DETAILS_HISTORY_BASE_API_URL + "/" + userId + "/trips/upcoming");
                fragment.setArguments(args);
                break;
            case 2:
                args.putString("api", API.TRIP_DETAILS_HISTORY_BASE_API_URL + "/" + userId + "/trips/cancelled");
                fragment.setArguments(args);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Fixed at three to match the three cases in getItem and getPageTitle; a higher count
        // would yield pages with no "api" argument.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Past Trips";
            case 1:
                return "Upcoming Trips";
            case 2:
                return "Cancelled Trips";
        }
        // Fallback title for any position outside 0 to 2.
        return "Upcoming Trips";
    }
}
