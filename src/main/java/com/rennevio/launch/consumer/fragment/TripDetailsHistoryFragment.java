/*
 * Lists the user's past trips, fetched from the endpoint named by the "api" argument. onCreateView
 * looks up the views, builds the adapter over an empty list and creates the two alert dialogs;
 * onActivityCreated, which runs after it, sends the request when the network is up. The reply
 * reaches onResponse, which hands the trip list to the adapter and shows the list and its count,
 * or onErrorResponse, which hides the list and opens a dialog. The two sort buttons call sortCase
 * on SortTripDetailsHistoryButtonUIUpdate, read a number back and pass it to the adapter's filter
 * as a "key:number" string; the dialog buttons retry, open settings or finish the activity.
 */
package com.rennevio.launch.consumer.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rennevio.launch.consumer.R;
import com.rennevio.launch.consumer.adapter.recyclerview.BookTicketListAdapter;
import com.rennevio.launch.consumer.adapter.recyclerview.TripDetailsHistoryListAdapter;
import com.rennevio.launch.consumer.api.data.item.bookticket.BookTicket;
import com.rennevio.launch.consumer.api.data.item.tripdetailshistory.TripDetailsHistoryDetailList;
import com.rennevio.launch.consumer.api.data.item.tripdetailshistory.TripDetailsHistoryMessage;
import com.rennevio.launch.consumer.application.AppController;
import com.rennevio.launch.consumer.fragment.item.FilterData;
import com.rennevio.launch.consumer.toolbox.GetUrlBuilder;
import com.rennevio.launch.consumer.toolbox.ObjectRequest;
import com.rennevio.launch.consumer.util.AppManager;
import com.rennevio.launch.consumer.util.SortTripDetailsHistoryButtonUIUpdate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TripDetailsHistoryFragment extends Fragment implements DialogInterface.OnClickListener, View.OnClickListener,
        Response.Listener<TripDetailsHistoryMessage>, Response.ErrorListener, RecyclerView.OnItemTouchListener
{
    private static final String TAG = TripDetailsHistoryFragment.class.getSimpleName();
    protected View rootView;
    private TripDetailsHistoryListAdapter tripDetailsHistoryListAdapter;
    String label;
    private List<TripDetailsHistoryDetailList> tripLists;
    private RecyclerView tripDetailsHistoryRecyclerView;
    private TextView noResultTextView, totalTripListTextView;
    private LinearLayoutManager linearLayoutManager;
    private GestureDetector mGestureDetector;
    private BookTicketListAdapter bookTicketListAdapter;
    /**
     * Holds the latest request built in requestTripDetailsInfo; each retry overwrites it with a
     * new one.
     */
    private ObjectRequest<TripDetailsHistoryMessage> tripDetailsHistoryMessageObjectRequest;
    private ObjectRequest<BookTicket> bookTicketObjectRequest;
    private Calendar calendar;
    private boolean listUpdated = false;

    private ImageView operationSortButtonImageView, departureSortButtonImageView;
    private TextView operationSortButtonTextView, departureSortButtonTextView;
    private View operationSortButton, departureSortButton, tripDetailsHistoryView;

    private AlertDialog noInternetAlertDialog, errorAlertDialog;
    /**
     * Is given the four sort-button views in initializeViewComponents and supplies the departure
     * and operator numbers used in the filter strings.
     */
    private SortTripDetailsHistoryButtonUIUpdate sortTripDetailsHistoryButtonUIUpdate;

    private LottieAnimationView tripDetailsHistoryProgressbar;

    private FilterData filterData;
    private final static String dateFormat = "%s %s %s %d";
    static final String PREVIOUS_FRAGMENT_ID_TAG = "previousFragmentId";
    static final String PARCELABLE_FRAGMENT_ITEM_ID_TAG = "parcelableFragmentItem";
    private AppController appController = AppController.getInstance();
    private AppManager appManager;
    /**
     * Starts as the empty list the adapter is built with; onResponse replaces it with the server's
     * list and passes that to the adapter.
     */
    private List<TripDetailsHistoryDetailList> tripDetailsHistoryDetailList;

    private static final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.US);
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.US);

    /**
     * Endpoint read from the "api" argument and passed to GetUrlBuilder together with the query
     * parameters.
     */
    private String api;

    @Override
    public void onResponse(TripDetailsHistoryMessage response)
    {
        // The progress animation is hidden first, so it also goes away when the reply carries no
        // list and nothing below runs.
        tripDetailsHistoryProgressbar.setVisibility(View.GONE);

        if (response.getData().getTrips().getList() != null) {
            Log.d(TAG, "DATA");

            tripDetailsHistoryDetailList = response.getData().getTrips().getList();
            tripDetailsHistoryListAdapter.setItems(tripDetailsHistoryDetailList);

            if (tripDetailsHistoryDetailList != null) {
                tripDetailsHistoryView.setVisibility(View.VISIBLE);
                tripLists = tripDetailsHistoryDetailList;
                // The count is turned into a String because setText with an int looks up a string
                // resource by that id; 12 trips show as "12".
                totalTripListTextView.setText(tripDetailsHistoryDetailList.size() + "");
            } else if (appManager.isNetworkAvailable()) {
                requestTripDetailsInfo();
            }
            else {
                noInternetAlertDialog.show();
            }

            // Redraws the rows from the list just handed to setItems.
            tripDetailsHistoryListAdapter.notifyDataSetChanged();

            if (tripDetailsHistoryRecyclerView.getVisibility() == View.GONE) {
                tripDetailsHistoryRecyclerView.setVisibility(View.VISIBLE);
            }

            tripDetailsHistoryProgressbar.setVisibility(View.GONE);
        }

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A request still running when the screen goes away is cancelled, so that its reply reaches
     * neither these views nor a dialog.
     */
    @Override
    public void onDestroy() {
        appController.cancelPendingRequests(api);
        super.onDestroy();
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        Log.e(TAG, "error");

        // Without any HTTP response, as on a timeout, the no-internet dialog is shown; a reply
        // from the server gets the error dialog, with the server's messages when they parse.
        tripDetailsHistoryProgressbar.setVisibility(View.GONE);
        tripDetailsHistoryView.setVisibility(View.GONE);
        (error.networkResponse == null ? noInternetAlertDialog : errorAlertDialog).show();

        try {
            // networkResponse is null when no HTTP response arrived, as on a timeout. The
            // exception that follows lands in the catch.
            String responseBody = new String(error.networkResponse.data, "UTF-8");
            // The error body is parsed into the same message class as a success reply, and its
            // messages are joined with no separator: ["Bad ", "token"] gives "Bad token". A body
            // that does not parse, or has no error part, ends in the catch and leaves the dialog's
            // message unchanged.
            Gson gson = new GsonBuilder().create();
            TripDetailsHistoryMessage tripDetailsHistoryMessage = gson.fromJson(responseBody, TripDetailsHistoryMessage.class);

            String errorMessage = "";
            for (String msg : tripDetailsHistoryMessage.getError().getMessages()) {
                errorMessage += msg;
            }
            errorAlertDialog.setMessage(errorMessage);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Puts only the back-stack ids and the item into the arguments; onCreate reads the endpoint
     * from a separate "api" entry.
     */
    public static TripDetailsHistoryFragment newInstance(ArrayList<Integer> previousFragmentIds, Parcelable parcelable) {
        Log.d(TAG, "newInstance(@FragmentId int previousFragmentId, Parcelable parcelable)");
        Log.i(TAG, "previousFragmentIds - " + previousFragmentIds.toString());
        if (parcelable != null) {
            Log.i(TAG, "parcelable - " + parcelable.toString());
        }

        TripDetailsHistoryFragment fragment = new TripDetailsHistoryFragment();

        Bundle args = new Bundle();
        args.putIntegerArrayList(PREVIOUS_FRAGMENT_ID_TAG, previousFragmentIds);
        args.putParcelable(PARCELABLE_FRAGMENT_ITEM_ID_TAG, parcelable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // appManager is created here, before the network checks in onActivityCreated, onResponse
        // and the dialog handler use it.
        appManager = new AppManager(getActivity());

        if (getArguments() != null) {
            api = getArguments().getString("api");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onActivityCreated runs after onCreateView, so the dialogs and the progress bar already
        // exist here. Without a network no request is made, so the progress bar is hidden by hand,
        // since no reply will hide it.
        if(appManager.isNetworkAvailable()){
            requestTripDetailsInfo();
        }
        else {
            noInternetAlertDialog.show();
            tripDetailsHistoryProgressbar.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_trip_details_history, container, false);
        }

        // These run on every call, even when rootView is reused, so views are looked up again, a
        // new adapter over a new empty list is set and both dialogs are rebuilt.
        initializeViewComponents();
        initializeViewComponentListeners();
        createAlertDialog();

        return rootView;
    }

    private void initializeViewComponents() {

        sortTripDetailsHistoryButtonUIUpdate = new SortTripDetailsHistoryButtonUIUpdate(getActivity());
        operationSortButton = rootView.findViewById(R.id.operation_sort_button);
        departureSortButton = rootView.findViewById(R.id.departure_sort_button);
        noResultTextView = rootView.findViewById(R.id.no_result_text_view);



        operationSortButtonImageView = rootView.findViewById(R.id.operation_sort_button_image_view);
        sortTripDetailsHistoryButtonUIUpdate.setOperationSortButtonImageView(operationSortButtonImageView);
        departureSortButtonImageView = rootView.findViewById(R.id.departure_sort_button_image_view);
        sortTripDetailsHistoryButtonUIUpdate.setDepartureSortButtonImageView(departureSortButtonImageView);

        tripDetailsHistoryRecyclerView = rootView.findViewById(R.id.book_ticket_recycler_view);
        // Tells the RecyclerView its own size does not change with its contents, so item changes
        // need no relayout of the view itself.
        tripDetailsHistoryRecyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getContext());
        tripDetailsHistoryRecyclerView.setLayoutManager(linearLayoutManager);

        tripDetailsHistoryDetailList = new ArrayList<>();
        // The list starts empty, so no rows show until onResponse supplies trips; noResultTextView
        // is given to the adapter as well.
        tripDetailsHistoryListAdapter = new TripDetailsHistoryListAdapter(getActivity(), tripDetailsHistoryDetailList, noResultTextView);
        tripDetailsHistoryRecyclerView.setAdapter(tripDetailsHistoryListAdapter);

        operationSortButtonTextView = rootView.findViewById(R.id.operation_sort_button_text_view);
        sortTripDetailsHistoryButtonUIUpdate.setOperationSortButtonTextView(operationSortButtonTextView);
        departureSortButtonTextView = rootView.findViewById(R.id.departure_sort_button_text_view);
        sortTripDetailsHistoryButtonUIUpdate.setDepartureSortButtonTextView(departureSortButtonTextView);

        totalTripListTextView = rootView.findViewById(R.id.total_trip_list_text_view);

        tripDetailsHistoryProgressbar = rootView.findViewById(R.id.book_ticket_progress_bar);
        tripDetailsHistoryView = rootView.findViewById(R.id.book_ticket_view);
    }

    private void initializeViewComponentListeners() {
        mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        operationSortButton.setOnClickListener(this);
        departureSortButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.departure_sort_button:
                // sortCase(1) is used for the departure button and sortCase(0) for the operator
                // button; the number read back right after goes into the filter text, so a
                // departure value of 2 filters with "departure:2".
                sortTripDetailsHistoryButtonUIUpdate.sortCase(1);
                int departure = sortTripDetailsHistoryButtonUIUpdate.getDeparture();
                Log.e(TAG, "departure:" + departure);
                tripDetailsHistoryListAdapter.getFilter().filter("departure:"+departure);
                break;
            case R.id.operation_sort_button:
                sortTripDetailsHistoryButtonUIUpdate.sortCase(0);
                int operation = sortTripDetailsHistoryButtonUIUpdate.getOperator();
                Log.e(TAG, "operation:" + operation);
                tripDetailsHistoryListAdapter.getFilter().filter("operator:"+operation);
                break;

        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.d(TAG, "onClick(DialogInterface dialog, int which)");
        // The pressed dialog is told apart by comparing it with the stored fields, so a
        // replacement dialog must be stored in the field before it is shown, as the retry branch
        // below does.
        if (dialog.equals(noInternetAlertDialog)) {
            if (which == DialogInterface.BUTTON_NEUTRAL) {
                Log.d(TAG, "noInternetAlertDialog Neutral Button Pressed");

                noInternetAlertDialog.cancel();
                // The dialog is closed, then the system settings screen opens with request code 0.
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
            } else if (which == DialogInterface.BUTTON_POSITIVE) {
                Log.d(TAG, "noInternetAlertDialog Positive Button Pressed");
                // The network is checked again on retry; when it is still down, a fresh dialog is
                // built, stored in the field and shown.
                if (appManager.isNetworkAvailable()) {
                    noInternetAlertDialog.cancel();
                    noInternetAlertDialog.dismiss();
                    requestTripDetailsInfo();
                } else {
                    noInternetAlertDialog.cancel();
                    noInternetAlertDialog = getNoInternetAlertDialogBuilder().create();
                    noInternetAlertDialog.show();

                }
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                Log.d(TAG, "noInternetAlertDialog Negative Button Pressed");
                // Finishes the host activity, not only this fragment.
                getActivity().finish();
            }
        } else if (dialog.equals(errorAlertDialog)) {
            if (which == DialogInterface.BUTTON_NEUTRAL) {
                Log.d(TAG, "errorAlertDialog Neutral Button Pressed");
            } else if (which == DialogInterface.BUTTON_POSITIVE) {
                Log.d(TAG, "errorAlertDialog Positive Button Pressed");
                // Retries without a network check; a failure comes back to onErrorResponse, which
                // opens a dialog again.
                requestTripDetailsInfo();
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                Log.d(TAG, "errorAlertDialog Negative Button Pressed");
                errorAlertDialog.cancel();
                errorAlertDialog.dismiss();
                getActivity().finish();
            }
        }
    }

    /**
     * Each call builds a new builder; all three buttons report to this fragment's
     * onClick(DialogInterface, int).
     */
    public AlertDialog.Builder getNoInternetAlertDialogBuilder() {
        AlertDialog.Builder noInternetDialogBuilder = new AlertDialog.Builder(getActivity());
        noInternetDialogBuilder.setNeutralButton(R.string.action_settings, TripDetailsHistoryFragment.this);
        noInternetDialogBuilder.setPositiveButton(R.string.try_again, TripDetailsHistoryFragment.this);
        noInternetDialogBuilder.setNegativeButton(R.string.close_app, TripDetailsHistoryFragment.this);
        noInternetDialogBuilder.setTitle(R.string.error);
        noInternetDialogBuilder.setMessage(R.string.no_internet_connection);
        return noInternetDialogBuilder;
    }

    /**
     * Called from onCreateView, so both dialogs are built on the activity present when the view is
     * made.
     */
    private void createAlertDialog() {
        Log.d(TAG, "createAlertDialog()");
        noInternetAlertDialog = getNoInternetAlertDialogBuilder().create();
        errorAlertDialog = getErrorAlertDialogBuilder().create();
    }

    /**
     * Has only positive and negative buttons, both routed to this fragment's dialog handler.
     */
    private AlertDialog.Builder getErrorAlertDialogBuilder() {
        AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(getActivity());
        errorDialogBuilder.setPositiveButton(R.string.try_again, TripDetailsHistoryFragment.this);
        errorDialogBuilder.setNegativeButton(R.string.close_app, TripDetailsHistoryFragment.this);
        errorDialogBuilder.setTitle(R.string.error);
        errorDialogBuilder.setMessage(R.string.server_connection_fail);
        return errorDialogBuilder;
    }

    private void requestTripDetailsInfo() {
        // The api field is null when the arguments held no "api" entry.
        HashMap<String, String> params = new HashMap<>();
        // appManager is set in onCreate, so a request can only be built after that.
        params.put("android_app_version", appManager.getAppVersion());
        params.put("android_device_id", appManager.getDeviceId());

        GetUrlBuilder getUrlBuilder = new GetUrlBuilder(api, params);
        // The version and device id are passed to GetUrlBuilder as query parameters, and the POST
        // body is null. Both the response and any error come back to this fragment. The endpoint
        // is the tag, so that onDestroy cancels this tab's request alone.
        tripDetailsHistoryMessageObjectRequest = new ObjectRequest<TripDetailsHistoryMessage>
                (Request.Method.POST, getUrlBuilder.getQueryUrl(), null, TripDetailsHistoryFragment.this, TripDetailsHistoryFragment.this, TripDetailsHistoryMessage.class);

        appController.addToRequestQueue(tripDetailsHistoryMessageObjectRequest, api);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        // Returning false leaves every touch to the RecyclerView's own handling.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
