package com.rennevio.launch.consumer.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rennevio.launch.consumer.R;
import com.rennevio.launch.consumer.adapter.recyclerview.BoardingPointListAdapter;
import com.rennevio.launch.consumer.adapter.recyclerview.item.BoardingPointItem;
import com.rennevio.launch.consumer.adapter.recyclerview.item.RecyclerViewBaseItem;
import com.rennevio.launch.consumer.api.data.item.seatlayout.SeatLayout;
import com.rennevio.launch.consumer.application.AppController;
import com.rennevio.launch.consumer.fragment.item.BoardingPointData;
import com.rennevio.launch.consumer.fragment.item.PassengerInfoData;
import com.rennevio.launch.consumer.fragment.item.SeatLayoutData;
import com.rennevio.launch.consumer.fragment.item.SeatNumberData;
import com.rennevio.launch.consumer.toolbox.GetUrlBuilder;
import com.rennevio.launch.consumer.util.API;
import com.rennevio.launch.consumer.util.AppManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.rennevio.launch.consumer.activity.listener.OnFragmentInteractionListener.FULLSEAT_LAYOUT_CONTAINER_FRAGMENT_ID;
import static com.rennevio.launch.consumer.activity.listener.OnFragmentInteractionListener.PASSENGER_INFO_FRAGMENT_ID;
import static com.rennevio.launch.consumer.activity.listener.OnFragmentInteractionListener.SEAT_LAYOUT_FRAGMENT_ID;

/**
 * The cabin and boarding point step of a trip. Opened from the trip list, it loads the seat layout
 * and opens the cabin picker (id 21). The picker's done button brings it back with the chosen
 * cabins; it then shows them and the boarding points, and a tapped point leads on to the
 * passenger screen (id 11).
 */
public class SeatLayoutFragment extends BaseFragment implements TextWatcher, RecyclerView.OnItemTouchListener {

    private static final String TAG = SeatLayoutFragment.class.getSimpleName();

    /**
     * The trip whose cabins are being picked. The picker pages read its layout JSON, and its
     * selected seat list is the very list FullSeatLayoutFragment.selectedSeats.
     */
    public static SeatLayoutData seatLayoutDataTemp;

    /**
     * The back list handed to the picker, with this fragment's id 8 last.
     */
    static ArrayList<Integer> previousFragmentIdsTemp;

    private SeatLayoutData seatLayoutData;
    private AppController appController = AppController.getInstance();
    private AppManager appManager;
    private Gson gson = new GsonBuilder().create();

    private TextView selectedSeatsTextView;
    private TextView noResultTextView;
    private EditText boardingPointEditText;
    private View boardingPointView;
    private RecyclerView boardingPointRecyclerView;
    private BoardingPointListAdapter boardingPointListAdapter;
    private GestureDetector gestureDetector;

    public static SeatLayoutFragment newInstance(ArrayList<Integer> previousFragmentIds, Parcelable parcelable) {
        SeatLayoutFragment fragment = new SeatLayoutFragment();
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("previousFragmentId", previousFragmentIds);
        bundle.putParcelable("parcelableFragmentItem", parcelable);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appManager = new AppManager(getActivity());

        if (parcelable instanceof SeatLayoutData) {
            seatLayoutData = (SeatLayoutData) parcelable;
        } else if (parcelable instanceof PassengerInfoData) {
            // Back from the passenger screen: the cabins and boarding point stay chosen.
            parcelable = seatLayoutData = ((PassengerInfoData) parcelable).getSeatLayoutData();
        } else {
            // Back from the cabin picker, whose pages hand back no item once every chosen cabin
            // is released: go on back to the trip list. It is posted so that it runs after this
            // fragment's own transaction.
            parcelable = seatLayoutData = seatLayoutDataTemp;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
            return;
        }

        // A trip fresh from the trip list has no cabins yet: its selection starts as the picker's
        // static list, and the layout is loaded before the picker opens.
        if (seatLayoutData.getSelectedSeat() == null || seatLayoutData.getSelectedSeat().size() == 0) {
            FullSeatLayoutFragment.selectedSeats = new ArrayList<>();
            seatLayoutData.setSelectedSeat(FullSeatLayoutFragment.selectedSeats);
            createProgressDialogView();
            requestSeatLayout();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_seat_layout, container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * GET of the trip's floors. The reply is kept as it came, as the picker pages parse it
     * themselves.
     */
    private void requestSeatLayout() {
        Map<String, String> params = new HashMap<>();
        params.put("trip_id", seatLayoutData.getTripId());
        params.put("trip_route_id", seatLayoutData.getTripRouteId());
        params.put("android_device_id", appManager.getDeviceId());
        params.put("android_app_version", appManager.getAppVersion());
        String url = new GetUrlBuilder(API.SEAT_LAYOUT_API_URL, params).getQueryUrl();
        Log.d(TAG, url);

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBarDialog.cancel();
                SeatLayout seatLayout = gson.fromJson(response, SeatLayout.class);
                if (seatLayout.getSeatLayoutData() != null) {
                    seatLayoutData.setSeatLayoutAsJson(response);
                    openSeatPicker();
                } else {
                    makeAToast(seatLayout.getError().getMessages().get(0), Toast.LENGTH_SHORT);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBarDialog.cancel();
                String errorMessage;
                try {
                    SeatLayout seatLayout = gson.fromJson(new String(error.networkResponse.data, "UTF-8"), SeatLayout.class);
                    errorMessage = seatLayout.getError().getMessages().get(0);
                } catch (Exception e) {
                    errorMessage = "Something went wrong, please try again later.";
                }
                makeAToast(errorMessage, Toast.LENGTH_SHORT);
            }
        });

        progressBarMessageTextView.setText(R.string.loading_cabins);
        appController.addToRequestQueue(request);
        progressBarDialog.show();
    }

    /**
     * The picker pages take the trip and the back list from the static fields, and pop the 8 again
     * before they return here.
     */
    private void openSeatPicker() {
        seatLayoutDataTemp = seatLayoutData;
        previousFragmentIds.add(SEAT_LAYOUT_FRAGMENT_ID);
        previousFragmentIdsTemp = previousFragmentIds;
        onFragmentChangeCallListener.fragmentChange(FULLSEAT_LAYOUT_CONTAINER_FRAGMENT_ID, seatLayoutData, previousFragmentIds);
    }

    @Override
    void initializeEditTextComponents() {
        boardingPointEditText = rootView.findViewById(R.id.boarding_point_edit_text);
        boardingPointEditText.addTextChangedListener(this);
    }

    @Override
    void initializeButtonComponents() {
    }

    @Override
    void initializeTextViewComponents() {
        noResultTextView = rootView.findViewById(R.id.no_result_text_view);
        selectedSeatsTextView = rootView.findViewById(R.id.selected_seats_text_view);

        List<Parcelable> selectedSeats = seatLayoutData.getSelectedSeat();
        if (selectedSeats.size() > 0) {
            String seats = "";
            for (int i = 0; i < selectedSeats.size(); i++) {
                seats += ((SeatNumberData) selectedSeats.get(i)).getSeatNumber();
                if (i != selectedSeats.size() - 1) {
                    seats += ", ";
                }
            }
            selectedSeatsTextView.setText(getString(R.string.selected_cabins, seats));
        }
    }

    @Override
    void initializeOtherViewComponents() {
        // Boarding points are offered only once cabins are chosen.
        boardingPointView = rootView.findViewById(R.id.boarding_point_view);
        boardingPointView.setVisibility(seatLayoutData.getSelectedSeat().size() > 0 ? View.VISIBLE : View.GONE);

        List<RecyclerViewBaseItem> boardingPointItems = new ArrayList<>();
        for (Parcelable boardingPointData : seatLayoutData.getBoardingPointDataList()) {
            boardingPointItems.add(new BoardingPointItem((BoardingPointData) boardingPointData));
        }
        boardingPointListAdapter = new BoardingPointListAdapter(getActivity(), boardingPointItems, noResultTextView);

        boardingPointRecyclerView = rootView.findViewById(R.id.boarding_point_recycler_view);
        boardingPointRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        boardingPointRecyclerView.setAdapter(boardingPointListAdapter);
        boardingPointRecyclerView.addOnItemTouchListener(this);

        gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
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
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        boardingPointListAdapter.getFilter().filter(s);
    }

    /**
     * A single tap on a row selects that boarding point and opens the passenger screen.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (childView != null && gestureDetector.onTouchEvent(e)) {
            int clickedPosition = recyclerView.getChildAdapterPosition(childView);
            BoardingPointItem boardingPointItem = (BoardingPointItem) boardingPointListAdapter.getItem(clickedPosition);
            seatLayoutData.setSelectedBoardingPoint(boardingPointItem.getBoardingPointData());
            Log.d(TAG, "boarding point " + boardingPointItem.getLocationName());

            PassengerInfoData passengerInfoData = new PassengerInfoData();
            passengerInfoData.setSeatLayoutData(seatLayoutData);
            previousFragmentIds.add(SEAT_LAYOUT_FRAGMENT_ID);
            onFragmentChangeCallListener.fragmentChange(PASSENGER_INFO_FRAGMENT_ID, passengerInfoData, previousFragmentIds);
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
