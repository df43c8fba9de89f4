/*
 * Lets the user pick a city for a ticket search. onCreate reads every city and the top cities from
 * the local city database, and the grid shows them through CityAdapter; each edit of the search
 * box runs the adapter's filter on the typed text. Tapping a city, or going back, updates the
 * BookTicketData taken from the arguments: of its from and to cities, the first whose value
 * contains ":" is rewritten. Both paths then hide the keyboard, drop the last id from the
 * back-stack id list and switch to the main search fragment, passing that data along.
 */
package com.rennevio.launch.consumer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.rennevio.launch.consumer.R;
import com.rennevio.launch.consumer.adapter.gridview.CityAdapter;
import com.rennevio.launch.consumer.database.data.item.CityDataItem;
import com.rennevio.launch.consumer.database.data.source.CityDataSource;
import com.rennevio.launch.consumer.fragment.item.BookTicketData;

import java.util.ArrayList;
import java.util.List;

import static com.rennevio.launch.consumer.activity.listener.OnFragmentInteractionListener.MAIN_SEARCH_FRAGMENT_ID;

public class TopSearchFragment extends BaseFragment implements TextWatcher, AdapterView.OnItemClickListener
{
    private final static String TAG = TopSearchFragment.class.getSimpleName();
    private CityAdapter cityAdapter;
    private BookTicketData bookTicketData;
    private GridView topSearchDistrictGridView;
    private TextView noResultTextView;
    private EditText topSearchEditText;

    /**
     * The first list holds every city and the second the top cities; both are filled in onCreate
     * and handed to CityAdapter when the grid is set up.
     */
    private List<CityDataItem> cityDataItemList, topSearchCityDataItemList;

    public static TopSearchFragment newInstance(ArrayList<Integer> previousFragmentIds, Parcelable parcelable) {
        TopSearchFragment topSearchFragment = new TopSearchFragment();

        Bundle args = new Bundle();
        args.putIntegerArrayList("previousFragmentId", previousFragmentIds);
        args.putParcelable("parcelableFragmentItem", parcelable);
        topSearchFragment.setArguments(args);
        return topSearchFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CityDataSource cityDataSource = new CityDataSource(getContext());
        cityDataSource.open();
        cityDataItemList = cityDataSource.getAllCityItem();
        topSearchCityDataItemList = cityDataSource.getTopCityItem();
        cityDataSource.close();


        // Any other kind of item leaves bookTicketData null; back and city taps then skip the city
        // update and pass null on to the main search fragment.
        if(parcelable instanceof BookTicketData){
            bookTicketData = (BookTicketData) parcelable;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_top_search, container, false);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    void initializeButtonComponents() {

    }

    @Override
    void initializeEditTextComponents() {
        topSearchEditText = findViewById(R.id.top_search_edit_text);
        topSearchEditText.addTextChangedListener(this);

    }

    @Override
    void initializeTextViewComponents() {
        noResultTextView = findViewById(R.id.no_result_text_view);
    }

    @Override
    void initializeOtherViewComponents() {
        topSearchDistrictGridView = findViewById(R.id.top_search_district_grid_view);
        // noResultTextView is set in initializeTextViewComponents and handed to the adapter here,
        // so that method must have run first for the adapter to get a non-null view.
        cityAdapter = new CityAdapter(getActivity(), cityDataItemList, topSearchCityDataItemList, noResultTextView);
        topSearchDistrictGridView.setAdapter(cityAdapter);
        topSearchDistrictGridView.setOnItemClickListener(this);
    }

    @Override
    void initializeOnclickListener() {

    }

    @Override
    void removeOnclickListener() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public void onBackPressed(){

        // Undoes a pending selection marked with ":". "x:Paris" splits into ["x", "Paris"], length
        // 2, so the city becomes "Paris"; "x:" splits into ["x"], since trailing empty parts are
        // dropped, and "a:b:c" into three parts, so both become "". The to city is checked only
        // when the from city holds no ":".
        if(bookTicketData != null){
            Log.e(TAG, bookTicketData.getFromCity());
            Log.e(TAG, bookTicketData.getToCity());

            if(bookTicketData.getFromCity().contains(":")){
                if(bookTicketData.getFromCity().split(":").length == 2){
                    bookTicketData.setFromCity(bookTicketData.getFromCity().split(":")[1]);
                }
                else {
                    bookTicketData.setFromCity("");
                }
            }
            else if (bookTicketData.getToCity().contains(":")){
                if(bookTicketData.getToCity().split(":").length == 2){
                    bookTicketData.setToCity(bookTicketData.getToCity().split(":")[1]);
                }
                else {
                    bookTicketData.setToCity("");
                }

            }
        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);


        // size() - 1 is an int, so the remove-by-index overload runs and the last id, this
        // screen's entry, is dropped; the list must not be empty here.
        previousFragmentIds.remove(previousFragmentIds.size() - 1);
        onFragmentChangeCallListener.fragmentChange(MAIN_SEARCH_FRAGMENT_ID, bookTicketData, previousFragmentIds);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.e(TAG, s.toString());
        // Every keystroke refilters the grid with the whole current text.
        cityAdapter.getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position refers to the adapter's current, possibly filtered, list, so the item is
        // fetched from the adapter rather than from cityDataItemList.
        CityDataItem cityDataItem = (CityDataItem) cityAdapter.getItem(position);

        if(bookTicketData != null){
            Log.e(TAG, bookTicketData.getFromCity());
            Log.e(TAG, bookTicketData.getToCity());

            // Same rule as onBackPressed: the from city is filled when it holds ":", else the to
            // city; when neither is marked, the choice is not stored.
            if(bookTicketData.getFromCity().contains(":")){
                bookTicketData.setFromCity(cityDataItem.getCityName());
            }

            else if (bookTicketData.getToCity().contains(":")){
                bookTicketData.setToCity(cityDataItem.getCityName());
            }
        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);


        previousFragmentIds.remove(previousFragmentIds.size() - 1);
        onFragmentChangeCallListener.fragmentChange(MAIN_SEARCH_FRAGMENT_ID, bookTicketData, previousFragmentIds);
    }
}
