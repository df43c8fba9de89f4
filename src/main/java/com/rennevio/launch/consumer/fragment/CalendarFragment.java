/*
 * Lets the user pick a journey date and hands it back to the main search screen. onCreate casts
 * the incoming item to BookTicketData. initializeOtherViewComponents finds the CalendarView and
 * bars days before now, and initializeOnclickListener makes this fragment its date listener. On a
 * pick, onSelectedDayChange writes the date into that same BookTicketData, removes the last id
 * from the back list and asks the listener to show the main search with both.
 */
package com.rennevio.launch.consumer.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;

import com.rennevio.launch.consumer.R;
import com.rennevio.launch.consumer.fragment.item.BookTicketData;
import com.rennevio.launch.consumer.fragment.item.CalendarData;

import java.util.ArrayList;

import static com.rennevio.launch.consumer.activity.listener.OnFragmentInteractionListener.MAIN_SEARCH_FRAGMENT_ID;

/**
 * The journey date picker (id 1). Past dates cannot be picked; a pick returns the incoming
 * BookTicketData with the new date to the main search.
 */
public class CalendarFragment extends BaseFragment implements CalendarView.OnDateChangeListener {
    private static final String TAG = CalendarFragment.class.getSimpleName();

    private BookTicketData bookTicketData;
    private CalendarView calendarView;

    /**
     * Stores the back list and the item in the arguments bundle under the keys shared by every
     * fragment shown here.
     */
    public static CalendarFragment newInstance(ArrayList<Integer> previousFragmentIds, Parcelable parcelable) {
        CalendarFragment fragment = new CalendarFragment();
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("previousFragmentId", previousFragmentIds);
        bundle.putParcelable("parcelableFragmentItem", parcelable);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A Parcelable of another type makes this cast throw ClassCastException when the fragment
        // is created.
        bookTicketData = (BookTicketData) parcelable;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once, so a kept view is reused when the fragment comes back.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_calendar, container, false);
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
        calendarView = findViewById(R.id.calendar_view);
        // The current moment is read each time the view components are set up, so the lower bound
        // moves with the clock.
        calendarView.setMinDate(System.currentTimeMillis());
    }

    @Override
    void initializeOnclickListener() {
        calendarView.setOnDateChangeListener(this);
    }

    @Override
    void removeOnclickListener() {
        calendarView.setOnDateChangeListener(null);
    }

    /**
     * month is 0-based, as CalendarData keeps it.
     */
    @Override
    public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
        Log.d(TAG, "onSelectedDayChange " + year + "-" + month + "-" + dayOfMonth);
        bookTicketData.setCalendarData(new CalendarData(year, month, dayOfMonth));
        // The list must hold at least one id, because remove(size() - 1) on an empty list throws
        // IndexOutOfBoundsException.
        previousFragmentIds.remove(previousFragmentIds.size() - 1);
        onFragmentChangeCallListener.fragmentChange(MAIN_SEARCH_FRAGMENT_ID, bookTicketData, previousFragmentIds);
    }
}
