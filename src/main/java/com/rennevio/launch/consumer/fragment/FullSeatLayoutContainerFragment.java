package com.rennevio.launch.consumer.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rennevio.launch.consumer.R;
import com.rennevio.launch.consumer.adapter.tabspager.FloorWiseTabsPagerAdapter;

import java.util.ArrayList;

/**
 * The cabin picker: one FullSeatLayoutFragment page per floor, with the chosen cabins, the fare
 * and the done button below them. The pages live in the activity's fragment manager, and they
 * find the labels and the button through the static view.
 */
public class FullSeatLayoutContainerFragment extends BaseFragment {

    private static final String TAG = FullSeatLayoutContainerFragment.class.getSimpleName();

    /**
     * This screen's view. It is set before the pager builds any page.
     */
    static View viewFullSeatLayoutContainer;

    private ViewPager floorViewPager;
    private TabLayout floorTabLayout;
    private FloorWiseTabsPagerAdapter floorWiseTabsPagerAdapter;

    public FullSeatLayoutContainerFragment() {
    }

    public static FullSeatLayoutContainerFragment newInstance(ArrayList<Integer> previousFragmentIds, Parcelable parcelable) {
        FullSeatLayoutContainerFragment fragment = new FullSeatLayoutContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("previousFragmentId", previousFragmentIds);
        bundle.putParcelable("parcelableFragmentItem", parcelable);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_full_seat_layout_container, container, false);
        }
        viewFullSeatLayoutContainer = rootView;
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
        TextView oldBaseFareTextView = rootView.findViewById(R.id.old_base_fare_text_view);
        oldBaseFareTextView.setPaintFlags(oldBaseFareTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    void initializeOtherViewComponents() {
        floorViewPager = rootView.findViewById(R.id.floor_view_pager);
        floorTabLayout = rootView.findViewById(R.id.floor_tab_layout);
        // The activity's manager, because a page removes itself through it when going back.
        floorWiseTabsPagerAdapter = new FloorWiseTabsPagerAdapter(getActivity().getSupportFragmentManager());
        floorViewPager.setAdapter(floorWiseTabsPagerAdapter);
        floorTabLayout.setupWithViewPager(floorViewPager);
    }

    @Override
    void initializeOnclickListener() {
    }

    @Override
    void removeOnclickListener() {
    }

    /**
     * The page on show releases the chosen cabins and goes back.
     */
    @Override
    public void onBackPressed() {
        String floorNumber = String.valueOf(floorViewPager.getCurrentItem());
        for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FullSeatLayoutFragment && floorNumber.equals(fragment.getArguments().getString("floorNumber"))) {
                ((FullSeatLayoutFragment) fragment).onBackPressed();
                return;
            }
        }
    }

    /**
     * The pages outlive this view in the activity's manager. They are removed with it, so that
     * the next visit builds new pages for its own trip.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof FullSeatLayoutFragment) {
                transaction.remove(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
        Log.d(TAG, "onDestroyView");
    }
}
