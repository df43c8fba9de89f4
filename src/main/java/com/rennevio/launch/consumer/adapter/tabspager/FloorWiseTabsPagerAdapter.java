/*
 * Builds the floor tabs of a seat-layout screen. Each page is a new FullSeatLayoutFragment whose
 * "floorNumber" argument is "0" or "1" by position. The tab count comes from the JSON held in the
 * static SeatLayoutFragment.seatLayoutDataTemp, so that field must already hold a layout before
 * the pager asks for its count.
 */
package com.rennevio.launch.consumer.adapter.tabspager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rennevio.launch.consumer.api.data.item.seatlayout.SeatLayout;
import com.rennevio.launch.consumer.fragment.FullSeatLayoutFragment;
import com.rennevio.launch.consumer.fragment.SeatLayoutFragment;

/**
 * A FragmentPagerAdapter that returns one seat layout fragment per floor.
 */
public class FloorWiseTabsPagerAdapter extends FragmentPagerAdapter {

    FragmentManager fm;
    String userId;
    Gson gson;

    public FloorWiseTabsPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fm = fm;
        gson = new GsonBuilder()
                .create();
    }

    @Override
    public Fragment getItem(int position) {

        // A position other than 0 or 1 falls through the switch and returns a fragment with no
        // arguments.
        Fragment fragment = new FullSeatLayoutFragment();
        Bundle args = new Bundle();
        switch (position) {
            case 0:
                args.putString("floorNumber", "0");
                fragment.setArguments(args);
                break;
            case 1:
                args.putString("floorNumber", "1");
                fragment.setArguments(args);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // The JSON is parsed again on every call, so the count tracks whatever the static field
        // holds at that moment; a seat-number list of two entries gives two tabs.
        SeatLayout seatLayout = gson.fromJson(SeatLayoutFragment.seatLayoutDataTemp.getSeatLayoutAsJson(), SeatLayout.class);

        return seatLayout.getSeatLayoutData().getSeat().getSeatNumbers().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "First Floor";
            case 1:
                return "Second Floor";
        }
        // Any position past 1 is also titled "First Floor".
        return "First Floor";
    }
}
