/*
 * Collects a cash-on-delivery address for a ticket booking and keeps a payable total on screen
 * while the user picks a city and a delivery area. The booking arrives as a parcelable that
 * becomes cashOnDeliveryData, which prefills the city spinner and the name fields. Cities are read
 * once from a local data source; areas and their delivery fee are reloaded from a second source on
 * each city selection, and each selection recomputes the total from seat fares, a per-seat service
 * fee, the area fee and a discount. On continue the form is validated, the chosen values are
 * written back into cashOnDeliveryData and super.onBackPressed is called, while this class's
 * onBackPressed pops the last stored fragment id and hands the payment details to that fragment.
 */
package com.rennevio.launch.consumer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rennevio.launch.consumer.R;
import com.rennevio.launch.consumer.database.data.item.CityDataItem;
import com.rennevio.launch.consumer.database.data.item.CodCoverageDataItem;
import com.rennevio.launch.consumer.database.data.source.CityDataSource;
import com.rennevio.launch.consumer.database.data.source.CodCoverageDataSource;
import com.rennevio.launch.consumer.fragment.item.CashOnDeliveryData;
import com.rennevio.launch.consumer.fragment.item.SeatNumberData;
import com.rennevio.launch.consumer.util.AppManager;
import com.rennevio.launch.consumer.util.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CashOnDeliveryFragment extends BaseFragment {

    /**
     * Set only by the area spinner listener; returnToPaymentDetails reads its delivery fee, so an
     * area must have been selected before continuing.
     */
    private CodCoverageDataItem selectedCodCoverageDataItem;
    ArrayAdapter<CityDataItem> cities;
    ArrayAdapter<CodCoverageDataItem> areas;
    AppManager appManager;
    ArrayList<CityDataItem> cityDataItems;
    /**
     * Replaced on every city selection; the area listener indexes it by spinner position, which
     * lines up because the area adapter is built from this same list.
     */
    ArrayList<CodCoverageDataItem> codCoverageDataItems;
    private TextView totalPaymentTextView;
    private CashOnDeliveryData cashOnDeliveryData;
    // Components
    private EditText addressLineOneEditText;
    private EditText addressLineTwoEditText;
    private EditText alternateContactNumberEditText;
    private Spinner citySpinner;
    private Spinner areaSpinner;
    private EditText landmarkEditText;
    private EditText postalCodeEditText;
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private Button continueBookingButton;


    /**
     * The two bundle keys must match the ones the base fragment reads back into
     * previousFragmentIds and parcelable.
     */
    public static CashOnDeliveryFragment newInstance(ArrayList<Integer> fragmentIds, Parcelable fragmentItem) {
        CashOnDeliveryFragment cashOnDeliveryFragment = new CashOnDeliveryFragment();
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("previousFragmentId", fragmentIds);
        bundle.putParcelable("parcelableFragmentItem", fragmentItem);
        cashOnDeliveryFragment.setArguments(bundle);
        return cashOnDeliveryFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any view exists, because the view setup reads the discount flag and
        // the service fee from it.
        appManager = new AppManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // An existing rootView is reused, so returning to this fragment does not inflate the
        // layout again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_cash_on_delivery, container, false);
        }
        // Any other parcelable type leaves cashOnDeliveryData null, and the view setup below
        // dereferences it.
        if (parcelable instanceof CashOnDeliveryData) {
            cashOnDeliveryData = (CashOnDeliveryData) parcelable;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    void initializeEditTextComponents() {

        citySpinner = rootView.findViewById(R.id.city_spinner);
        final CityDataSource cityDataSource = new CityDataSource(getContext());

        areaSpinner = rootView.findViewById(R.id.area_spinner);
        final CodCoverageDataSource codCoverageDataSource = new CodCoverageDataSource(getContext());

        // The area source stays open because the city listener queries it on every selection; the
        // city source is closed right after its single read.
        codCoverageDataSource.open();
        cityDataSource.open();

        CityDataItem cityDataItem = new CityDataItem();
        cityDataItem.setCityName("Dhaka");

        cityDataItems = cityDataSource.getAllCityItem(cityDataItem);
        cityDataSource.close();

        cities = new ArrayAdapter<CityDataItem>(getContext(), android.R.layout.simple_dropdown_item_1line, cityDataItems.toArray(new CityDataItem[cityDataItems.size()]));
        citySpinner.setAdapter(cities);

        // Preselect the departure city when it is in the list
        for (int i = 0; i < cityDataItems.size(); i++) {
            if (cityDataItems.get(i).getCityName().equals(cashOnDeliveryData.getPaymentDetailsData().getSeatLayoutData().getBookTicketData().getFromCity())) {
                citySpinner.setSelection(i);
                break;
            }
        }

        // Starts with no areas, so nothing can be picked until a city selection loads them.
        areas = new ArrayAdapter<CodCoverageDataItem>(getContext(), android.R.layout.simple_dropdown_item_1line, new CodCoverageDataItem[]{});
        areaSpinner.setAdapter(areas);

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Loads the areas covered in the picked city; an empty result leaves the area
                // spinner with no selected item, which onClick treats as "not available".
                CityDataItem cityDataItem = cityDataItems.get(position);
                codCoverageDataItems = codCoverageDataSource.getAllCodCoverageDataItemsByCityId(cityDataItem.getCityId());
                areas = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, codCoverageDataItems.toArray(new CodCoverageDataItem[codCoverageDataItems.size()]));
                areaSpinner.setAdapter(areas);

                String totalPayment = "";
                if(appManager.getDiscount()) {
                    // Shows a total without a delivery fee, because the area list has just been
                    // replaced and no area is chosen yet in this pass.
                    totalPayment = getPaymentDetails(Float.parseFloat(getTicketFare()) + Float.parseFloat(calculateRennevioFee()) - getDiscountAmount());
                }else{
                    totalPayment = getPaymentDetails(Float.parseFloat(getTicketFare()) + Float.parseFloat(calculateRennevioFee()) - getDiscountAmount());
                }
                // totalPaymentTextView is assigned in initializeTextViewComponents, so that must
                // have run before a selection event arrives.
                totalPaymentTextView.setText(totalPayment);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedCodCoverageDataItem = codCoverageDataItems.get(position);

                String totalPayment = "";
                if(appManager.getDiscount()) {
                    // Example: fares 950, service fee "40.00", area fee 50 and discount 100 give
                    // 940, shown as "৳ 940.00".
                    totalPayment = getPaymentDetails(Float.parseFloat(getTicketFare()) + Float.parseFloat(calculateRennevioFee()) + selectedCodCoverageDataItem.getCodFees() - getDiscountAmount());
                }else {
                    totalPayment = getPaymentDetails(Float.parseFloat(getTicketFare()) + Float.parseFloat(calculateRennevioFee()) + selectedCodCoverageDataItem.getCodFees() - getDiscountAmount());
                }
                totalPaymentTextView.setText(totalPayment);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                String totalPayment = "";
                if(appManager.getDiscount()) {
                    // Builds the text with Float.toString rather than getPaymentDetails, so the
                    // amount is not rounded to two decimals here.
                    totalPayment = "Total Amount Payable : ৳ " + Float.toString(Float.parseFloat(getTicketFare()) + Float.parseFloat(calculateRennevioFee()) - getDiscountAmount());
                }else {
                    totalPayment = "Total Amount Payable : ৳ " + Float.toString(Float.parseFloat(getTicketFare()) + Float.parseFloat(calculateRennevioFee()) - getDiscountAmount());
                }
                totalPaymentTextView.setText(totalPayment);
            }
        });

        firstNameEditText = rootView.findViewById(R.id.first_name_edit_text);
        lastNameEditText = rootView.findViewById(R.id.last_name_edit_text);

        // Only the first stored full name is used, split on single spaces.
        String[] fullName = cashOnDeliveryData.getPaymentDetailsData().getFullName().get(0).split(" ");

        // All words but the last go to the first name, the last word to the last name
        for (int i = 0; i < fullName.length; i++) {
            String first_name;
            // Trace for "A B C": i=0 sets first to "A", i=1 appends to give "A B", i=2 sets last
            // to "C". For "A B" the second word goes to the last name; a single word fills only
            // the first name.
            if (i == 0) {
                firstNameEditText.setText(fullName[i]);
            } else if (fullName.length > 2 && i != fullName.length - 1) {
                first_name = firstNameEditText.getText().toString() + " " + fullName[i];
                firstNameEditText.setText(first_name);
            } else {
                lastNameEditText.setText(fullName[i]);
            }
        }

        addressLineOneEditText = rootView.findViewById(R.id.address_line_one_edit_text);
        addressLineTwoEditText = rootView.findViewById(R.id.address_line_two_edit_text);
        landmarkEditText = rootView.findViewById(R.id.landmark_edit_text);
        postalCodeEditText = rootView.findViewById(R.id.postal_code_edit_text);
        alternateContactNumberEditText = rootView.findViewById(R.id.alternate_contact_number_edit_text);
    }

    private String getPaymentDetails(float amount) {
        String formatted = "";
        // Formats with the default locale, so the decimal separator follows the device settings.
        formatted = String.format("৳ %.02f", amount);
        return formatted;
    }

    private String calculateRennevioFee() {
        // The per-seat fee is multiplied by the number of selected seats, e.g. 20 × 3 = "60.00".
        // Locale.ENGLISH keeps a dot separator so the callers' Float.parseFloat can read the
        // string back.
        String formatted = String.format(Locale.ENGLISH, "%.02f", appManager.getRennevioFee() * cashOnDeliveryData.getPaymentDetailsData().getSeatLayoutData().getSelectedSeat().size());
        return formatted;
    }

    @Override
    void initializeButtonComponents() {
        continueBookingButton = rootView.findViewById(R.id.continue_booking_button);
    }

    @Override
    void initializeTextViewComponents() {
        totalPaymentTextView = rootView.findViewById(R.id.total_payment_text_view);
        String totalPayment = "";
        if(appManager.getDiscount()) {
            // The first total covers fares minus discount only, since no area or service fee
            // applies before a city is selected.
            totalPayment = getPaymentDetails(Float.parseFloat(getTicketFare())  - getDiscountAmount());
        }else {
            totalPayment = getPaymentDetails(Float.parseFloat(getTicketFare())  - getDiscountAmount());
        }
        totalPaymentTextView.setText(totalPayment);
    }

    private String getTicketFare() {
        // Every element must be a SeatNumberData, or the cast in the loop throws.
        List<Parcelable> parcelables = cashOnDeliveryData.getPaymentDetailsData().getSeatLayoutData().getSelectedSeat();
        String fare = "0.0";
        for (int i = 0; i < parcelables.size(); i++) {
            SeatNumberData seatNumberData = (SeatNumberData) parcelables.get(i);
            // The running sum is kept as a String and re-parsed each step; seats of 500 and 450 go
            // "0.0" to "500.0" to "950.0". With no seats the result is "0.0".
            fare = Float.toString(Float.parseFloat(fare) + seatNumberData.getSeatFare());
        }
        return fare;
    }

    private float getDiscountAmount(){
        float discountAmount = 0;
        // An applied coupon overrides the per-seat discounts and gives one flat amount for the
        // whole booking.
        if(Constant.KEY_IS_COUPON_APPLIED){
            discountAmount = Constant.KEY_COUPON_DISCOUNT;
        }else {
            // Takes seats from the seat layout fragment's static data, not from
            // cashOnDeliveryData.
            List<Parcelable> seatNumbers = SeatLayoutFragment.seatLayoutDataTemp.getSelectedSeat();
            Map<String, String> discounts = Constant.KEY_DISCOUNT;
            // An empty map means no discount. Otherwise every selected seat's cabin short name
            // must have an entry holding a number, or parseFloat throws; two seats in a cabin
            // mapped to "50" give 100.
            if(discounts.size() != 0) {
                for (int i = 0; i < seatNumbers.size(); i++) {
                    discountAmount += Float.parseFloat(discounts.get(((SeatNumberData) seatNumbers.get(i)).getCabinShortName()));
                }
            }
        }

        return discountAmount;
    }

    @Override
    void initializeOtherViewComponents() {

    }

    @Override
    void initializeOnclickListener() {
        continueBookingButton.setOnClickListener(this);
    }

    @Override
    void removeOnclickListener() {
        continueBookingButton.setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {

        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // The keyboard is hidden before any toast or navigation so it does not stay over the next
        // screen.
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

        super.onClick(v);

        if (v.getId() == R.id.continue_booking_button) {
            // A null area is let through on purpose so the branch below can report that delivery
            // is unavailable instead of the generic "Fill up the fields".
            if (!isZeroLengthText(addressLineOneEditText) && !isZeroLengthText(firstNameEditText) && !isZeroLengthText(lastNameEditText) && (areaSpinner.getSelectedItem() == null || !isZeroLengthText(areaSpinner.getSelectedItem().toString())) && !isZeroLengthText(citySpinner.getSelectedItem().toString())) {
                // A city with no delivery area leaves the area list empty.
                if (areaSpinner.getSelectedItem() == null) {
                    makeAToast("Sorry Cash on Delivery isn't available in your city", Toast.LENGTH_SHORT);
                } else if (!isZeroLengthText(alternateContactNumberEditText)) {
                    // Accepts 11 digits: "01", then one of 1, 5, 6, 7, 8 or 9, then eight more
                    // digits. "01712345678" passes; "01212345678" and "+8801712345678" fail.
                    if (getMobileNumber(alternateContactNumberEditText).matches("^01(1|5|6|7|8|9)\\d{8}$")) {
                        returnToPaymentDetails();
                    } else {
                        makeAToast("Mobile number is not valid", Toast.LENGTH_SHORT);
                    }
                } else {
                    returnToPaymentDetails();
                }
            } else {
                makeAToast("Fill up the fields", Toast.LENGTH_SHORT);
            }
        }
    }

    private String getMobileNumber(EditText mobileEditText) {
        // Trimming lets surrounding spaces pass the pattern check.
        return mobileEditText.getText().toString().trim();
    }

    private void returnToPaymentDetails() {

        // Runs only after onClick's checks, so an area item exists for the casts and the fee read
        // below.
        cashOnDeliveryData.setAddressLineOne(getText(addressLineOneEditText));
        cashOnDeliveryData.setAddressLineTwo(getText(addressLineTwoEditText));
        cashOnDeliveryData.setPaymentDetailsData(cashOnDeliveryData.getPaymentDetailsData());

        String alternateContactNumber = "";
        if (getText(alternateContactNumberEditText).length() != 0) {
            alternateContactNumber = getText(alternateContactNumberEditText);
        }

        cashOnDeliveryData.setAlternateContactNumber(alternateContactNumber);
        // The city id is kept as a string in CityDataItem and must be numeric, or parseInt throws.
        cashOnDeliveryData.setCityId(Integer.parseInt(((CityDataItem) citySpinner.getSelectedItem()).getCityId()));
        cashOnDeliveryData.setAreaId(((CodCoverageDataItem) areaSpinner.getSelectedItem()).getAreaId());
        cashOnDeliveryData.setCityName(((CityDataItem) citySpinner.getSelectedItem()).getCityName());
        cashOnDeliveryData.setAreaName(((CodCoverageDataItem) areaSpinner.getSelectedItem()).getAreaName());
        cashOnDeliveryData.setLandmark(getText(landmarkEditText));
        cashOnDeliveryData.setPostalCode(getText(postalCodeEditText));
        // Takes the fee from the listener's last pick; this is the same item the area spinner
        // currently shows.
        cashOnDeliveryData.setCashOnDeliveryFee(selectedCodCoverageDataItem.getCodFees());
        cashOnDeliveryData.setFirstName(getText(firstNameEditText));
        cashOnDeliveryData.setLastName(getText(lastNameEditText));
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

        // Treats previousFragmentIds as a stack: the last id is the fragment to go back to, and
        // the list must not be empty here.
        int previousFragmentId = previousFragmentIds.get(previousFragmentIds.size() - 1);
        previousFragmentIds.remove(previousFragmentIds.size() - 1);

        // Passes the payment details that now carry the filled-in delivery data, together with the
        // shortened id stack, so the next back step pops the id below.
        onFragmentChangeCallListener.onBackPressed(cashOnDeliveryData.getPaymentDetailsData(), previousFragmentId, previousFragmentIds);
    }
}
