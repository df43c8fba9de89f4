/*
 * Loads the device's recent searches from the server and lists them; tapping one opens the book
 * ticket screen prefilled with its route and date. onCreate builds the adapter over an empty list,
 * and onActivityCreated queues a Volley request sending the app version and device id. onResponse
 * shows the list, and onErrorResponse shows the connection error view; both hide the progress
 * animation. Retry requeues the same request object. Taps are caught in onInterceptTouchEvent
 * through a GestureDetector, and recentSearchItems must stay the adapter's list so positions map
 * to the right item.
 */
package com.rennevio.launch.consumer.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennevio.launch.consumer.R;
import com.rennevio.launch.consumer.adapter.recyclerview.RecentSearchListAdapter;
import com.rennevio.launch.consumer.adapter.recyclerview.item.RecentSearchItem;
import com.rennevio.launch.consumer.api.data.item.recentsearch.RecentSearch;
import com.rennevio.launch.consumer.application.AppController;
import com.rennevio.launch.consumer.fragment.item.BookTicketData;
import com.rennevio.launch.consumer.fragment.item.CalendarData;
import com.rennevio.launch.consumer.toolbox.GetUrlBuilder;
import com.rennevio.launch.consumer.toolbox.ObjectRequest;
import com.rennevio.launch.consumer.util.API;
import com.rennevio.launch.consumer.util.AppManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import static com.rennevio.launch.consumer.activity.listener.OnFragmentInteractionListener.BOOK_TICKET_FRAGMENT_ID;
import static com.rennevio.launch.consumer.activity.listener.OnFragmentInteractionListener.RECENT_SEARCH_FRAGMENT_ID;

public class RecentSearchFragment extends BaseFragment implements Response.Listener<RecentSearch>, Response.ErrorListener,
        RecyclerView.OnItemTouchListener {
    private static final String TAG = RecentSearchFragment.class.getSimpleName();
    private LottieAnimationView recentSearchProgressBar;

    private AppController appController;
    private ObjectRequest<RecentSearch> recentSearchObjectRequest;

    private RecyclerView recentSearchRecyclerView;
    private LinearLayoutManager linearLayoutManager;

    private List<RecentSearchItem> recentSearchItems;
    private RecentSearchListAdapter recentSearchListAdapter;
    private AppManager appManager;

    private GestureDetector mGestureDetector;

    /**
     * The AppController singleton is fetched in the constructor, and its request queue carries
     * both the first request and any retries.
     */
    public RecentSearchFragment() {
        appController = AppController.getInstance();
    }

    public static RecentSearchFragment newInstance(ArrayList<Integer> previousFragmentId, Parcelable parcelable) {
        Log.d(TAG, "newInstance(@FragmentId int previousFragmentId, Parcelable parcelable)");
        Log.i(TAG, "previousFragmentIds - " + previousFragmentId.toString());
        if (parcelable != null) {
            Log.i(TAG, "parcelable - " + parcelable.toString());
        }

        RecentSearchFragment fragment = new RecentSearchFragment();

        Bundle args = new Bundle();
        args.putIntegerArrayList("previousFragmentId", previousFragmentId);
        args.putParcelable("parcelableFragmentItem", parcelable);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appManager = new AppManager(getActivity());

        recentSearchItems = new ArrayList<>();
        // The adapter is created here rather than with the view, so the same adapter outlives view
        // recreation. It starts empty until onResponse fills it.
        recentSearchListAdapter = new RecentSearchListAdapter(getContext(), recentSearchItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_recent_search, container, false);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The request is rebuilt and queued each time onActivityCreated runs. It identifies the
        // caller only by app version and device id.
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("android_app_version", appManager.getAppVersion());
        requestParams.put("android_device_id", appManager.getDeviceId());

        GetUrlBuilder getUrlBuilder = new GetUrlBuilder(API.RECENT_SEARCH_API_URL, requestParams);

        //post request, parameters are sent in the query string
        recentSearchObjectRequest = new ObjectRequest<>(Request.Method.POST, getUrlBuilder.getQueryUrl(), this, this, RecentSearch.class);
        recentSearchObjectRequest.setDateFormat("yyyy-MM-dd");
        // The request is kept in a field so the retry button can queue the very same object again.
        appController.addToRequestQueue(recentSearchObjectRequest);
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
        recentSearchProgressBar = rootView.findViewById(R.id.recent_search_progress_bar);

        recentSearchRecyclerView = rootView.findViewById(R.id.recent_search_recycler_view);
        recentSearchRecyclerView.setAdapter(recentSearchListAdapter);

        linearLayoutManager = new LinearLayoutManager(getContext());
        recentSearchRecyclerView.setLayoutManager(linearLayoutManager);
        recentSearchRecyclerView.setHasFixedSize(true);
        recentSearchRecyclerView.addOnItemTouchListener(this);

        // onSingleTapUp returns true, so the detector reports true only when a single tap
        // finishes. Downs, scrolls and flings return false, so the list scrolls as usual.
        mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    void initializeOnclickListener() {

    }

    @Override
    void removeOnclickListener() {

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // connectionErrorView is inherited from BaseFragment. On error it replaces the progress
        // animation, and the list is not shown.
        recentSearchProgressBar.setVisibility(View.GONE);
        connectionErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(RecentSearch response) {
        // The field is replaced with the response list and handed to the adapter, which keeps both
        // on the same list. onInterceptTouchEvent indexes recentSearchItems by adapter position,
        // so they must match.
        recentSearchItems = response.getRecentSearchItems();
        recentSearchListAdapter.setItems(recentSearchItems);
        recentSearchListAdapter.notifyDataSetChanged();

        // The list is made visible here if the layout started it as GONE, so it first appears on a
        // successful response.
        if (recentSearchRecyclerView.getVisibility() == View.GONE) {
            recentSearchRecyclerView.setVisibility(View.VISIBLE);
        }

        recentSearchProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.retry_button:
                // Retry swaps the error view for the progress animation and requeues the request
                // object built in onActivityCreated.
                connectionErrorView.setVisibility(View.GONE);
                recentSearchProgressBar.setVisibility(View.VISIBLE);
                appController.addToRequestQueue(recentSearchObjectRequest);
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent mEvent) {
        View childView = rv.findChildViewUnder(mEvent.getX(), mEvent.getY());
        mGestureDetector.setIsLongpressEnabled(true);
        // Only a completed single tap over a row is handled. Returning true intercepts that event,
        // while every other event returns false and reaches the list normally.
        if (childView != null && mGestureDetector.onTouchEvent(mEvent)) {
            int position = rv.getChildAdapterPosition(childView);
            RecentSearchItem recentSearchItem = recentSearchItems.get(position);

            BookTicketData bookTicketData = new BookTicketData();
            bookTicketData.setToCity(recentSearchItem.getToCity());
            bookTicketData.setFromCity(recentSearchItem.getFromCity());
            Date dateOfJourney = recentSearchItem.getDateOfJourney();

            Calendar currentCalendar = Calendar.getInstance();
            Log.d("Recent Search", "Current time => " + currentCalendar.getTime());

            Calendar receivedCalendar = Calendar.getInstance();
            receivedCalendar.setTime(dateOfJourney);

            Log.d("Recent Search", "Received time => " + receivedCalendar.getTime());

            // Past journey dates are moved to the current time, so a search saved for yesterday
            // opens with today. The comparison uses full timestamps, so a date of today at
            // midnight is also replaced with the current time, which is still the same day.
            if (receivedCalendar.before(currentCalendar)) {
                dateOfJourney = currentCalendar.getTime();
            }

            Calendar calendar = new GregorianCalendar();
            calendar.setTime(dateOfJourney);

            CalendarData calendarData = new CalendarData(calendar);

            bookTicketData.setCalendarData(calendarData);

            // This screen's id is appended before switching, so the list handed to the book ticket
            // screen ends with it.
            previousFragmentIds.add(RECENT_SEARCH_FRAGMENT_ID);
            onFragmentChangeCallListener.fragmentChange(BOOK_TICKET_FRAGMENT_ID, bookTicketData, previousFragmentIds);
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
