/*
 * Shows the trips found between two cities for one day and lets the user sort them, move the day
 * back or forward, open the filter screen, or pick a trip. onCreate takes the search state from
 * the incoming parcelable: a BookTicketData as is, or one unwrapped from a SeatLayoutData or
 * FilterData. A FilterData with a specific bus type can also supply a ready BookTicket, so no
 * request is sent. Otherwise requestTripList posts a search through Volley under the tag
 * "bookTicket", and onResponse or onErrorResponse fills the list or the error view.
 * bookTicketData's calendar data is the shared day: the date buttons change it, and each request
 * and the date header read it. Tapping a trip with mobile booking enabled builds a SeatLayoutData
 * for the seat screen; any other trip leads to a phone call once CALL_PHONE is granted.
 */
package com.rennevio.launch.consumer.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.rennevio.launch.consumer.api.data.item.BoardingPoint;
import com.rennevio.launch.consumer.api.data.item.bookticket.BookTicket;
import com.rennevio.launch.consumer.api.data.item.trip.TripList;
import com.rennevio.launch.consumer.application.AppController;
import com.rennevio.launch.consumer.fragment.item.BoardingPointData;
import com.rennevio.launch.consumer.fragment.item.BookTicketData;
import com.rennevio.launch.consumer.fragment.item.CalendarData;
import com.rennevio.launch.consumer.fragment.item.FilterData;
import com.rennevio.launch.consumer.fragment.item.SeatLayoutData;
import com.rennevio.launch.consumer.toolbox.GetUrlBuilder;
import com.rennevio.launch.consumer.toolbox.ObjectRequest;
import com.rennevio.launch.consumer.util.API;
import com.rennevio.launch.consumer.util.AppManager;
import com.rennevio.launch.consumer.util.Constant;
import com.rennevio.launch.consumer.util.FilterBookTicketData;
import com.rennevio.launch.consumer.util.SortBookTicketDataButtonUIUpdate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.rennevio.launch.consumer.activity.listener.OnFragmentInteractionListener.BOOK_TICKET_FRAGMENT_ID;
import static com.rennevio.launch.consumer.activity.listener.OnFragmentInteractionListener.FILTER_FRAGMENT_ID;
import static com.rennevio.launch.consumer.activity.listener.OnFragmentInteractionListener.SEAT_LAYOUT_FRAGMENT_ID;

public class BookTicketFragment extends BaseFragment implements Response.Listener<BookTicket>, Response.ErrorListener, RecyclerView.OnItemTouchListener {

    /**
     * Request code that onRequestPermissionsResult matches, so only the answer to this fragment's
     * CALL_PHONE prompt triggers the call.
     */
    private static final int PERMISSIONS_REQUEST_PHONE_CALL = 100;
    private static final String dateFormat = "%s %s %s %d";
    private static String[] PERMISSIONS_PHONECALL = {Manifest.permission.CALL_PHONE};

    private static final String TAG = BookTicketFragment.class.getSimpleName();

    private static final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.US);
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.US);

    /**
     * Unsorted trips of the current result. It is replaced whenever a server response or a locally
     * filtered BookTicket arrives, and then handed to the adapter.
     */
    private List<TripList> tripLists;
    private LottieAnimationView bookTicketProgressBar;
    /**
     * Last search result. It is null before any result and while a request is pending, because
     * requestTripList clears it. The filter button checks this before opening the filter screen.
     */
    private BookTicket bookTicket;
    private AppController appController = AppController.getInstance();
    private AppManager appManager;

    /**
     * Built from bookTicketData's calendar data. requestTripList rebuilds it before each request,
     * so the request date follows any change made by the date buttons.
     */
    private Calendar calendar;
    private TextView noResultTextView;
    private View busFareSortButton;
    private View operationSortButton;
    private View departureSortButton;

    private TextView operationSortButtonTextView;
    private ImageView operationSortButtonImageView;

    private TextView departureSortButtonTextView;
    private ImageView departureSortButtonImageView;

    private TextView busFareSortButtonTextView;
    private ImageView busFareSortButtonImageView;

    private LinearLayoutManager linearLayoutManager;
    private RecyclerView bookTicketRecyclerView;
    private BookTicketListAdapter bookTicketListAdapter;

    /**
     * The search request most recently queued. It carries the tag "bookTicket", the same tag
     * passed to cancelPendingRequests.
     */
    private ObjectRequest<BookTicket> bookTicketObjectRequest;

    private ImageButton backDateButton;
    private ImageButton forwardDateButton;
    private ImageButton filterButton;

    private TextView journeyRouteTextView;
    private TextView journeyDateTextView;
    private TextView totalTripListTextView;

    /**
     * Cities and travel day of the current search, passed on to the seat layout and filter
     * screens. The date buttons replace its calendar data in place, so those screens receive the
     * updated day.
     */
    private BookTicketData bookTicketData;
    /**
     * Non-null only when this fragment was opened from the filter screen. Its stored JSON is
     * passed back to the filter screen until a newer server response arrives.
     */
    private FilterData filterData;
    /**
     * Set by onResponse when a server result replaces bookTicket. The filter button then
     * serializes the fresh result instead of reusing filterData's JSON, and clears the flag.
     */
    private boolean listUpdated = false;
    private View bookTicketView;

    private SortBookTicketDataButtonUIUpdate sortBookTicketDataButtonUIUpdate;
    /**
     * Lets onInterceptTouchEvent tell a completed tap on a row apart from other touches, such as
     * scrolling.
     */
    private GestureDetector mGestureDetector;

    /**
     * The ids go under "previousFragmentId" and the item under "parcelableFragmentItem". The item
     * should be a BookTicketData, SeatLayoutData or FilterData, because onCreate reads
     * bookTicketData only from these and any other type leaves it null.
     */
    public static BookTicketFragment newInstance(ArrayList<Integer> previousFragmentIds, Parcelable parcelableFragmentItem) {
        BookTicketFragment bookTicketFragment = new BookTicketFragment();

        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("previousFragmentId", previousFragmentIds);
        bundle.putParcelable("parcelableFragmentItem", parcelableFragmentItem);
        bookTicketFragment.setArguments(bundle);
        return bookTicketFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appManager = new AppManager(getActivity());

        // parcelable is inherited. In the wrapper cases it is reassigned to the inner
        // BookTicketData, so the field then holds the search state itself rather than the
        // SeatLayoutData or FilterData around it.
        if (parcelable instanceof BookTicketData) {
            bookTicketData = (BookTicketData) parcelable;
        } else if (parcelable instanceof SeatLayoutData) {
            parcelable = bookTicketData = ((SeatLayoutData) parcelable).getBookTicketData();
        } else if (parcelable instanceof FilterData) {
            filterData = (FilterData) parcelable;
            Log.i(TAG, filterData.toString());
            parcelable = bookTicketData = filterData.getBookTicketData();
            // For a bus type other than FilterFragment.ALL_BUS_TYPES, the filtered result is built
            // locally. Because bookTicket is then non-null, initializeOtherViewComponents shows it
            // at once instead of requesting trips.
            if (filterData.getBusType() != FilterFragment.ALL_BUS_TYPES) {
                bookTicket = new FilterBookTicketData(filterData).getBookTicket();
            }
        }

        // The month from CalendarData goes straight into GregorianCalendar, which counts months
        // from zero. updateDataForTripListSearch stores Calendar.MONTH, so a day stored there
        // comes back unchanged: January is stored as 0 and rebuilt as 0.
        calendar = new GregorianCalendar(
                bookTicketData.getCalendarData().getYear(),
                bookTicketData.getCalendarData().getMonth(),
                bookTicketData.getCalendarData().getDay()
        );

        // Created before any view exists. The initialize methods later register the sort buttons'
        // text and image views with it, so it must exist first or those calls fail.
        sortBookTicketDataButtonUIUpdate = new SortBookTicketDataButtonUIUpdate(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The layout is inflated only while the inherited rootView is null, so returning to this
        // fragment reuses the same view tree. Constant.isSoudia is reset only on that first
        // inflation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_book_ticket, container, false);
            Constant.isSoudia = false;
        }

        // The static seat selection in FullSeatLayoutFragment is cleared every time this view is
        // created, including when the view tree is reused.
        FullSeatLayoutFragment.selectedSeats = null;

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * noResultTextView and connectionErrorView must already be found, so this runs only after the
     * view components are initialized. The search parameters travel in the query string built by
     * GetUrlBuilder; the POST request is created with a null body.
     */
    private void requestTripList() {
        noResultTextView.setVisibility(View.GONE);
        connectionErrorView.setVisibility(View.GONE);
        calendar = new GregorianCalendar(
                bookTicketData.getCalendarData().getYear(),
                bookTicketData.getCalendarData().getMonth(),
                bookTicketData.getCalendarData().getDay()
        );
        // The request date comes from the calendar just rebuilt from bookTicketData, not from a
        // calendar kept from an earlier search.
        String dateTime = appManager.getFormatDate(calendar.getTime());

        Map<String, String> params = new HashMap<>();
        params.put("android_app_version", appManager.getAppVersion());
        params.put("android_device_id", appManager.getDeviceId());
        params.put("from_city", bookTicketData.getFromCity());
        params.put("to_city", bookTicketData.getToCity());
        params.put("date_of_journey", dateTime);

        String url = new GetUrlBuilder(API.SEARCH_TRIPS_API_URL, params).getQueryUrl();
        bookTicketObjectRequest = new ObjectRequest<>(
                Request.Method.POST, url, null, this, this, BookTicket.class
        );

        // Clearing the result marks the search as pending, so the filter button shows "Please Wait
        // a while!" until onResponse sets bookTicket again.
        bookTicket = null;
        // The "bookTicket" tag lets the date and retry buttons cancel this request before a new
        // one is sent.
        appController.addToRequestQueue(bookTicketObjectRequest, "bookTicket");
        Log.d(TAG, url);
    }

    @Override
    void initializeButtonComponents() {
        operationSortButton = rootView.findViewById(R.id.operation_sort_button);
        departureSortButton = rootView.findViewById(R.id.departure_sort_button);
        busFareSortButton = rootView.findViewById(R.id.bus_fare_sort_button);
        backDateButton = rootView.findViewById(R.id.back_date_button);
        forwardDateButton = rootView.findViewById(R.id.forward_date_button);
        filterButton = rootView.findViewById(R.id.filter_button);
    }

    @Override
    void initializeEditTextComponents() {

    }

    @Override
    void initializeTextViewComponents() {
        noResultTextView = findViewById(R.id.no_result_text_view);

        operationSortButtonTextView = findViewById(R.id.operation_sort_button_text_view);
        // sortBookTicketDataButtonUIUpdate was created in onCreate; each sort text view is
        // registered with it here, and each image view in initializeOtherViewComponents.
        sortBookTicketDataButtonUIUpdate.setOperationSortButtonTextView(operationSortButtonTextView);

        departureSortButtonTextView = findViewById(R.id.departure_sort_button_text_view);
        sortBookTicketDataButtonUIUpdate.setDepartureSortButtonTextView(departureSortButtonTextView);

        busFareSortButtonTextView = findViewById(R.id.bus_fare_sort_button_text_view);
        sortBookTicketDataButtonUIUpdate.setBusFareSortButtonTextView(busFareSortButtonTextView);

        journeyRouteTextView = rootView.findViewById(R.id.journey_route_text_view);
        String journeyRouteStr = bookTicketData.getFromCity() + " to " + bookTicketData.getToCity();
        journeyRouteTextView.setText(journeyRouteStr);

        journeyDateTextView = rootView.findViewById(R.id.journey_date_text_view);
        // The header uses both the stored calendar data and the calendar field; onCreate built
        // them from the same day, so they agree on first display.
        String htmlDateFormat = appManager.getHTMLFormatDate(bookTicketData.getCalendarData(), calendar);
        journeyDateTextView.setText(Html.fromHtml(htmlDateFormat));

        totalTripListTextView = rootView.findViewById(R.id.total_trip_list_text_view);
    }

    @Override
    void initializeOtherViewComponents() {
        operationSortButtonImageView = findViewById(R.id.operation_sort_button_image_view);
        sortBookTicketDataButtonUIUpdate.setOperationSortButtonImageView(operationSortButtonImageView);

        departureSortButtonImageView = findViewById(R.id.departure_sort_button_image_view);
        sortBookTicketDataButtonUIUpdate.setDepartureSortButtonImageView(departureSortButtonImageView);

        busFareSortButtonImageView = findViewById(R.id.bus_fare_sort_button_image_view);
        sortBookTicketDataButtonUIUpdate.setBusFareSortButtonImageView(busFareSortButtonImageView);

        // The adapter receives noResultTextView, so initializeTextViewComponents must run before
        // this method or the adapter would be given null.
        tripLists = new ArrayList<>();
        bookTicketListAdapter = new BookTicketListAdapter(getActivity(), tripLists, noResultTextView);

        bookTicketRecyclerView = rootView.findViewById(R.id.book_ticket_recycler_view);
        linearLayoutManager = new LinearLayoutManager(getContext());
        bookTicketRecyclerView.setHasFixedSize(true);
        bookTicketRecyclerView.setLayoutManager(linearLayoutManager);
        bookTicketRecyclerView.setAdapter(bookTicketListAdapter);
        // Row taps are detected through this fragment's onInterceptTouchEvent rather than through
        // click listeners on each item.
        bookTicketRecyclerView.addOnItemTouchListener(this);

        // Returning true from onSingleTapUp makes the detector's onTouchEvent report true at the
        // end of a tap. onInterceptTouchEvent acts only on those taps.
        mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        connectionErrorView = findViewById(R.id.connection_error_view);
        mGestureDetector.setIsLongpressEnabled(true);

        bookTicketProgressBar = rootView.findViewById(R.id.book_ticket_progress_bar);
        bookTicketView = rootView.findViewById(R.id.book_ticket_view);

        // There are three ways to start. A result filtered in onCreate is shown at once. Otherwise
        // a request is sent if the network is up. Without a network, the error view is shown and
        // the progress animation hidden.
        if (bookTicket != null) {
            bookTicketView.setVisibility(View.VISIBLE);
            bookTicketProgressBar.setVisibility(View.GONE);
            tripLists = bookTicket.getBookTicketData().getTrip().getTripLists();
            bookTicketListAdapter.setItems(tripLists);
            bookTicketListAdapter.notifyDataSetChanged();
            // On this path the total is the size of the filtered list. onResponse shows the total
            // reported by the server instead.
            String total = "" + bookTicket.getBookTicketData().getTrip().getTripLists().size();
            totalTripListTextView.setText(total);
        } else if (appManager.isNetworkAvailable()) {
            requestTripList();
        } else {
            connectionErrorView.setVisibility(View.VISIBLE);
            bookTicketProgressBar.setVisibility(View.GONE);
        }

    }

    @Override
    void initializeOnclickListener() {
        // The fragment is the listener for all six buttons, and onClick tells them apart by view
        // id. removeOnclickListener detaches the same six.
        operationSortButton.setOnClickListener(this);
        departureSortButton.setOnClickListener(this);
        busFareSortButton.setOnClickListener(this);
        backDateButton.setOnClickListener(this);
        forwardDateButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
    }

    @Override
    void removeOnclickListener() {
        operationSortButton.setOnClickListener(null);
        departureSortButton.setOnClickListener(null);
        busFareSortButton.setOnClickListener(null);
        backDateButton.setOnClickListener(null);
        forwardDateButton.setOnClickListener(null);
        filterButton.setOnClickListener(null);

    }

    @Override
    public void onClick(View view) {
        // Built from the current search day before the switch. The two date cases shift it by one
        // day and store the result back into bookTicketData.
        Calendar endDateCalendar = new GregorianCalendar(
                bookTicketData.getCalendarData().getYear(),
                bookTicketData.getCalendarData().getMonth(),
                bookTicketData.getCalendarData().getDay()
        );

        // The inherited onClick runs first for every click, including the retry_button case
        // handled below.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.operation_sort_button:
                // sortCase takes 0 for operator, 1 for departure and 2 for fare. The helper's
                // matching getter then gives the value sent to the adapter's filter, for example a
                // getFare() of 1 becomes the string "fare:1".
                sortBookTicketDataButtonUIUpdate.sortCase(0);
                int operator = sortBookTicketDataButtonUIUpdate.getOperator();
                Log.e(TAG, "operation:" + operator);
                bookTicketListAdapter.getFilter().filter("operator:" + operator);
                break;

            case R.id.departure_sort_button:
                sortBookTicketDataButtonUIUpdate.sortCase(1);
                int departure = sortBookTicketDataButtonUIUpdate.getDeparture();
                Log.e(TAG, "departure:" + departure);
                bookTicketListAdapter.getFilter().filter("departure:" + departure);
                break;

            case R.id.bus_fare_sort_button:
                sortBookTicketDataButtonUIUpdate.sortCase(2);
                int fare = sortBookTicketDataButtonUIUpdate.getFare();
                Log.e(TAG, "fare:" + fare);
                bookTicketListAdapter.getFilter().filter("fare:" + fare);
                break;

            case R.id.back_date_button:
                // Moves the day back by one, for example a search day of 10 March becomes 9 March.
                // DAY_OF_YEAR rolls over month and year boundaries.
                endDateCalendar.add(Calendar.DAY_OF_YEAR, -1);

                Calendar today = Calendar.getInstance();

                // Going back is allowed only down to today's date
                if (today.get(Calendar.YEAR) == endDateCalendar.get(Calendar.YEAR)
                        && today.get(Calendar.MONTH) == endDateCalendar.get(Calendar.MONTH)
                        && today.get(Calendar.DAY_OF_MONTH) == endDateCalendar.get(Calendar.DAY_OF_MONTH) || today.getTimeInMillis() <= endDateCalendar.getTimeInMillis()) {
                    // The date fields make today pass, and the millisecond comparison makes a
                    // later day pass. For example, at 15:00 a new day equal to today matches by
                    // fields. Tomorrow passes because its midnight lies after now. Yesterday fails
                    // both tests.
                    updateDataForTripListSearch(endDateCalendar);

                    if (appManager.isNetworkAvailable()) {
                        requestTripList();
                    } else {
                        connectionErrorView.setVisibility(View.VISIBLE);
                        bookTicketProgressBar.setVisibility(View.GONE);
                    }
                } else {

                    // Returning here leaves bookTicketData's day and the header unchanged, because
                    // updateDataForTripListSearch was not called.
                    Toast.makeText(getActivity(), "You can't Select an old date for your Trip.", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;

            case R.id.forward_date_button:
                // No upper limit is checked when moving forward; each press adds one day and sends
                // a new search.
                endDateCalendar.add(Calendar.DAY_OF_YEAR, 1);
                updateDataForTripListSearch(endDateCalendar);

                if (appManager.isNetworkAvailable()) {
                    requestTripList();
                } else {
                    connectionErrorView.setVisibility(View.VISIBLE);
                    bookTicketProgressBar.setVisibility(View.GONE);
                }
                break;

            case R.id.filter_button:
                if (bookTicket != null) {
                    // A new FilterData is sent to the filter screen. The field this.filterData is
                    // only read, as the source of the stored JSON.
                    FilterData filterData = new FilterData();

                    Gson gson = new GsonBuilder().create();
                    String bookTicketAsJson;

                    // After a fresh server response, or when this fragment was not opened from
                    // the filter screen, the current result is serialized for the filter screen.
                    // Otherwise the JSON this fragment was opened with is passed on.
                    if (listUpdated || this.filterData == null) {
                        bookTicketAsJson = gson.toJson(bookTicket);
                        filterData.setBookTicketAsJson(bookTicketAsJson);
                        listUpdated = false;
                    } else {
                        filterData.setBookTicketAsJson(this.filterData.getBookTicketAsJson());
                    }

                    filterData.setBookTicketData(bookTicketData);
                    // This fragment's id is appended to previousFragmentIds, the list handed to
                    // the next screen along with the new item.
                    previousFragmentIds.add(BOOK_TICKET_FRAGMENT_ID);
                    onFragmentChangeCallListener.fragmentChange(FILTER_FRAGMENT_ID, filterData, previousFragmentIds);
                } else {
                    // Shown while bookTicket is null, that is, before the first result or while a
                    // new search is pending.
                    makeAToast("Please Wait a while!", Toast.LENGTH_SHORT);
                }
                break;

            // Retry cancels any pending "bookTicket" request before sending a new one, so an older
            // response cannot arrive after the retried one.
            case R.id.retry_button:
                noResultTextView.setVisibility(View.GONE);
                connectionErrorView.setVisibility(View.GONE);
                bookTicketProgressBar.setVisibility(View.VISIBLE);
                appController.cancelPendingRequests("bookTicket");

                if (appManager.isNetworkAvailable()) {
                    requestTripList();
                } else {
                    connectionErrorView.setVisibility(View.VISIBLE);
                    bookTicketProgressBar.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Stores the new day in bookTicketData, using the zero-based Calendar.MONTH that the calendars
     * are rebuilt from, and refreshes the header. It also cancels the pending search and shows the
     * progress animation. The caller then checks the network and calls requestTripList.
     */
    private void updateDataForTripListSearch(Calendar calendar) {
        bookTicketData.setCalendarData(new CalendarData(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)));
        String htmlDateFormat = appManager.getHTMLFormatDate(bookTicketData.getCalendarData(), calendar);
        journeyDateTextView.setText(Html.fromHtml(htmlDateFormat));

        appController.cancelPendingRequests("bookTicket");
        bookTicketView.setVisibility(View.GONE);
        connectionErrorView.setVisibility(View.GONE);
        bookTicketProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(BookTicket response) {
        String errorMessage = "";
        // The full name is needed because this local shares its simple name with the imported
        // fragment.item.BookTicketData. This one is the response payload, and its absence marks an
        // error reply.
        com.rennevio.launch.consumer.api.data.item.bookticket.BookTicketData bookTicketData = response.getBookTicketData();

        if (bookTicketData != null) {
            Log.e(TAG, response.toString());
            listUpdated = true;
            bookTicket = response;

            bookTicketView.setVisibility(View.VISIBLE);
            connectionErrorView.setVisibility(View.GONE);
            bookTicketProgressBar.setVisibility(View.GONE);

            tripLists = bookTicket.getBookTicketData().getTrip().getTripLists();

            // An active sort is applied again to the new trips. Departure takes priority, then
            // fare, then operator, and 0 means a sort is not active. For example, departure 0 and
            // fare 2 give "fare:2".
            if (sortBookTicketDataButtonUIUpdate != null) {
                int departure = sortBookTicketDataButtonUIUpdate.getDeparture();
                int fare = sortBookTicketDataButtonUIUpdate.getFare();
                int operator = sortBookTicketDataButtonUIUpdate.getOperator();

                if (departure != 0) {
                    bookTicketListAdapter.setItems(tripLists, "departure:" + departure);
                } else if (fare != 0) {
                    bookTicketListAdapter.setItems(tripLists, "fare:" + fare);
                } else if (operator != 0) {
                    bookTicketListAdapter.setItems(tripLists, "operator:" + operator);
                } else {
                    bookTicketListAdapter.setItems(tripLists);
                }

            } else {
                bookTicketListAdapter.setItems(tripLists);
            }

            // The adapter receives the eid date only when the response carries one, so a
            // previously set value is not overwritten with null.
            if (response.getBookTicketData().getEidDate() != null) {
                bookTicketListAdapter.setEidDate(response.getBookTicketData().getEidDate());
            }

            bookTicketListAdapter.notifyDataSetChanged();
            // Unlike the locally filtered path, the total shown here is the server's count rather
            // than the list size.
            String total = "" + response.getBookTicketData().getTrip().getTotal();
            totalTripListTextView.setText(total);
        } else {
            Log.e(TAG, "error");

            bookTicketProgressBar.setVisibility(View.GONE);
            bookTicketView.setVisibility(View.GONE);
            connectionErrorView.setVisibility(View.VISIBLE);

            // The server's messages are joined with no separator, for example "A" and "B" become
            // "AB", and shown in the error view.
            for (String message : response.getBookTicketError().getMessages()) {
                errorMessage += message;
            }

            connectionErrorTextView.setText(errorMessage);
        }

    }

    /**
     * The body of an HTTP error is read as UTF-8 JSON in the BookTicket shape. If there is no
     * network response, or the body does not have that shape, the exception is caught and the
     * generic connection message is shown instead.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e(TAG, "error");

        bookTicketProgressBar.setVisibility(View.GONE);
        bookTicketView.setVisibility(View.GONE);
        connectionErrorView.setVisibility(View.VISIBLE);

        String errorMessage;
        String errorResponseString;

        try {
            errorResponseString = new String(error.networkResponse.data, "UTF-8");
            Gson gson = new GsonBuilder().create();
            BookTicket bookTicketError = gson.fromJson(errorResponseString, BookTicket.class);

            errorMessage = "";
            for (String message : bookTicketError.getBookTicketError().getMessages()) {
                errorMessage += message;
            }
        } catch (Exception e) {
            errorMessage = "Something went wrong. Please check your Internet connection";
        }

        connectionErrorTextView.setText(errorMessage);
    }

    /**
     * Returns true only for a recognized tap over a row, which consumes the touch. Other touches
     * return false and reach the list normally.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        final View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
        mGestureDetector.setIsLongpressEnabled(true);

        if (childView != null && mGestureDetector.onTouchEvent(e)) {
            // The position is the adapter position, and getItem reads from the adapter, so the
            // trip matches what is displayed even after sorting.
            int clickedPosition = recyclerView.getChildAdapterPosition(childView);
            TripList tripList = bookTicketListAdapter.getItem(clickedPosition);

            // The booking flag is compared with "1", ignoring case. Any other value sends the user
            // to call() instead of the seat screen.
            if (tripList.getTripDetail().getMobileBookingEnabled().equalsIgnoreCase("1")) {
                List<Parcelable> boardingPointDataList = new ArrayList<Parcelable>();

                // Each BoardingPoint is wrapped in a BoardingPointData so the list can be passed
                // inside the parcelable SeatLayoutData.
                for (BoardingPoint boardingPoint : tripList.getBoardingPoints()) {
                    BoardingPointData boardingPointData = new BoardingPointData(boardingPoint);
                    boardingPointDataList.add(boardingPointData);
                }

                SeatLayoutData seatLayoutData = getSeatLayoutData(tripList, boardingPointDataList);
                previousFragmentIds.add(BOOK_TICKET_FRAGMENT_ID);

                // Both static discount entries are filled from the same map on the tapped trip's
                // route.
                Constant.KEY_DISCOUNT = getDiscount(tripList);
                Constant.KEY_DISCOUNT_AMOUNT = getDiscount(tripList);

                // The static flag is recomputed from the destination name, ignoring case, on every
                // trip tap. Setting it to false for other cities keeps an earlier trip's value
                // from remaining.
                if (seatLayoutData.getBookTicketData().getToCity().equalsIgnoreCase("Kolkata")) {
                    Constant.isKolkataTrip = true;
                    Log.e(TAG, "Kolkata Trip = true");
                } else {
                    Constant.isKolkataTrip = false;
                }

                onFragmentChangeCallListener.fragmentChange(SEAT_LAYOUT_FRAGMENT_ID, seatLayoutData, previousFragmentIds);
            } else {
                call();
            }

            return true;
        }
        return false;
    }

    private Map<String, String> getDiscount(TripList tripList) {
        return tripList.getTripRoute().getDiscount();
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * Combines the tapped trip's fields with the minimum and maximum seat counts from the
     * response's ticket policy. It reads the field bookTicket, which holds the result the tapped
     * row came from.
     */
    private SeatLayoutData getSeatLayoutData(TripList tripList, List<Parcelable> boardingPointDataList) {
        SeatLayoutData seatLayoutData = new SeatLayoutData();

        seatLayoutData.setTripId(tripList.getTripRoute().getTripId());
        seatLayoutData.setBookTicketData(bookTicketData);
        Log.e(TAG, bookTicketData.toString());
        seatLayoutData.setTripRouteId(tripList.getTripRoute().getTripRouteId());
        seatLayoutData.setJourneyTime(tripList.getTripDetail().getTripOriginTime());
        seatLayoutData.setAvailableSeats(tripList.getTripDetail().getAvailableSeats());
        seatLayoutData.setOperatorName(tripList.getOperator().getCompanyName());
        seatLayoutData.setCompanyId(tripList.getOperator().getCompanyId());
        seatLayoutData.setBusType(tripList.getTripDetail().getBusDescription());
        seatLayoutData.setMinSeat(bookTicket.getBookTicketData().getPolicy().getTicketPolicy().getMin());
        seatLayoutData.setMaxSeat(bookTicket.getBookTicketData().getPolicy().getTicketPolicy().getMax());
        seatLayoutData.setBoardingPointDataList(boardingPointDataList);

        return seatLayoutData;
    }

    /**
     * From API 23, CALL_PHONE is a runtime permission. Without it, the permission is requested,
     * and onRequestPermissionsResult calls this method again once it is granted. Below 23, the
     * install-time permission is enough and the call starts directly.
     */
    private void call() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_PHONE_CALL);
            } else {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + "10000"));
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + "10000"));
            startActivity(intent);
        }
    }

    /**
     * Only the PERMISSIONS_REQUEST_PHONE_CALL code is handled. An empty grantResults, as from a
     * cancelled prompt, counts as denied and shows the toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == PERMISSIONS_REQUEST_PHONE_CALL) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                call();
            } else {
                Toast.makeText(getActivity(), "Sorry!!! Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
