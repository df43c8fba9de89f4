/*
 * Lists the distinct vessel types in a trip-list JSON and returns the chosen one to the
 * book-ticket screen. onCreate parses the JSON carried in the incoming FilterData and fills two
 * parallel lists, type codes and their display names, with an "all" entry at index 0.
 * initializeOtherViewComponents shows the names in a ListView. Because both lists grow in step, a
 * row position picks the matching code in onItemClick, which writes it into the same FilterData
 * and trims the back list before switching screens.
 */
package com.rennevio.launch.consumer.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.GsonBuilder;
import com.rennevio.launch.consumer.R;
import com.rennevio.launch.consumer.api.data.item.bookticket.BookTicket;
import com.rennevio.launch.consumer.api.data.item.trip.TripList;
import com.rennevio.launch.consumer.fragment.item.FilterData;

import java.util.ArrayList;
import java.util.List;

import static com.rennevio.launch.consumer.activity.listener.OnFragmentInteractionListener.BOOK_TICKET_FRAGMENT_ID;

/**
 * Lists the vessel types of the trip list it is given (id 14). A pick returns the FilterData with
 * that type to the trip list, which then filters locally; "all" returns -100 and the trip list
 * asks the server again.
 */
public class FilterFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = FilterFragment.class.getSimpleName();
    /**
     * Sentinel kept at index 0 of busTypes for the row that applies no type.
     */
    static final int ALL_BUS_TYPES = -100;

    private FilterData filterData;
    /**
     * Parallel to busTypeNames: index i of each list describes the same row.
     */
    private List<Integer> busTypes;
    private List<String> busTypeNames;
    private ListView filterListView;

    public static FilterFragment newInstance(ArrayList<Integer> previousFragmentIds, Parcelable parcelable) {
        FilterFragment fragment = new FilterFragment();
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("previousFragmentId", previousFragmentIds);
        bundle.putParcelable("parcelableFragmentItem", parcelable);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filterData = (FilterData) parcelable;

        busTypes = new ArrayList<>();
        busTypeNames = new ArrayList<>();
        busTypes.add(ALL_BUS_TYPES);
        busTypeNames.add(getString(R.string.all_vessel_types));

        // The types come from the JSON copy carried in FilterData, which is parsed again on each
        // creation.
        BookTicket bookTicket = new GsonBuilder().create().fromJson(filterData.getBookTicketAsJson(), BookTicket.class);
        for (TripList tripList : bookTicket.getBookTicketData().getTrip().getTripLists()) {
            // contains keeps only the first trip of each type, so its description becomes the row
            // name. For example, trips with types 3, 5, 3 give the rows all, 3 and 5.
            if (!busTypes.contains(tripList.getTripDetail().getBusType())) {
                busTypes.add(tripList.getTripDetail().getBusType());
                busTypeNames.add(tripList.getTripDetail().getBusDescription());
            }
        }
        Log.d(TAG, "bus types " + busTypes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_filter, container, false);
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
        filterListView = findViewById(R.id.filter_list_view);
        // The adapter shows busTypeNames in the order built in onCreate, so row positions match
        // busTypes.
        filterListView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, busTypeNames));
    }

    @Override
    void initializeOnclickListener() {
        filterListView.setOnItemClickListener(this);
    }

    @Override
    void removeOnclickListener() {
        filterListView.setOnItemClickListener(null);
    }

    /**
     * The JSON stays the unfiltered list, so the next visit offers every type again.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 yields ALL_BUS_TYPES. Any other row yields the code of the type shown at that
        // position.
        filterData.setBusType(busTypes.get(position));
        // As in the date picker, the last id leaves the back list before the switch.
        previousFragmentIds.remove(previousFragmentIds.size() - 1);
        onFragmentChangeCallListener.fragmentChange(BOOK_TICKET_FRAGMENT_ID, filterData, previousFragmentIds);
    }
}
