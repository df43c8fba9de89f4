/*
 * Collects a name and gender for each selected seat, plus a passport number on Kolkata trips,
 * along with one contact name, email and mobile number, then passes them to the payment details
 * screen. onCreate accepts either PassengerInfoData from the seat screen or PaymentDetailsData
 * when the user comes back from payment, and in the latter case the earlier input is written back
 * into the form and adapter. PassengerInfoAdapter keeps per-seat input in maps keyed "name:index",
 * shared by getHashMap, addPassengerInfo and isPassengerSeatInfoEntered. The continue button runs
 * ordered checks before building PaymentDetailsData and switching fragments.
 */
package com.rennevio.launch.consumer.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.rennevio.launch.consumer.R;
import com.rennevio.launch.consumer.adapter.listview.PassengerInfoAdapter;
import com.rennevio.launch.consumer.fragment.item.BookTicketData;
import com.rennevio.launch.consumer.fragment.item.CalendarData;
import com.rennevio.launch.consumer.fragment.item.PassengerInfoData;
import com.rennevio.launch.consumer.fragment.item.PaymentDetailsData;
import com.rennevio.launch.consumer.fragment.item.SeatLayoutData;
import com.rennevio.launch.consumer.fragment.item.SeatNumberData;
import com.rennevio.launch.consumer.util.AppManager;
import com.rennevio.launch.consumer.util.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import static com.rennevio.launch.consumer.activity.listener.OnFragmentInteractionListener.PASSENGER_INFO_FRAGMENT_ID;
import static com.rennevio.launch.consumer.activity.listener.OnFragmentInteractionListener.PAYMENT_DETAILS_FRAGMENT_ID;

public class PassengerInfoFragment extends BaseFragment implements PassengerInfoAdapter.UpdateContactPerson {
    private static final String TAG = PassengerInfoFragment.class.getSimpleName();

    private Button continueBookingButton;
    private TextView termsConditionButton;

    private TextView journeyDateTextView;
    private TextView journeyRouteTextView;

    private EditText contactPersonEditText;
    private EditText emailTextView;
    private EditText mobileNumberEditText;
    /**
     * Holds the mobile number restored from the payment screen, and stays empty otherwise. onClick
     * compares the new number against it to decide whether an applied coupon must be cleared.
     */
    private String previousNumber = "";
    private CheckBox agreementCheckBox;

    private ListView passengerInfoListView;
    private PassengerInfoAdapter passengerInfoAdapter;
    private List<Parcelable> selectedSeats;

    private SeatLayoutData seatLayoutData;
    private BookTicketData bookTicketData;
    private PassengerInfoData passengerInfoData;
    private CalendarData calendarData;
    private PaymentDetailsData paymentDetailsData;

    private Calendar calendar;

    private AlertDialog termsConditionDialog;

    private AppManager appManager;

    /**
     * The arguments use the keys "previousFragmentId" and "parcelableFragmentItem". onCreate
     * handles only two parcelable types, PassengerInfoData and PaymentDetailsData.
     */
    public static PassengerInfoFragment newInstance(ArrayList<Integer> previousFragmentIds, Parcelable parcelable) {
        PassengerInfoFragment fragment = new PassengerInfoFragment();

        Bundle args = new Bundle();
        args.putIntegerArrayList("previousFragmentId", previousFragmentIds);
        args.putParcelable("parcelableFragmentItem", parcelable);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On the forward path from the seat screen, the seat layout, booking and calendar data are
        // all reached through the PassengerInfoData chain.
        if (parcelable instanceof PassengerInfoData) {
            passengerInfoData = (PassengerInfoData) parcelable;
            seatLayoutData = passengerInfoData.getSeatLayoutData();
            bookTicketData = seatLayoutData.getBookTicketData();
            calendarData = bookTicketData.getCalendarData();
        } else if (parcelable instanceof PaymentDetailsData) {
            // On the way back from payment, a new PassengerInfoData wraps the same SeatLayoutData.
            // The inherited parcelable field is replaced so that from here on it holds the same
            // type as on the forward path.
            paymentDetailsData = (PaymentDetailsData) parcelable;
            passengerInfoData = new PassengerInfoData();
            passengerInfoData.setSeatLayoutData(paymentDetailsData.getSeatLayoutData());
            parcelable = passengerInfoData;

            seatLayoutData = passengerInfoData.getSeatLayoutData();
            bookTicketData = seatLayoutData.getBookTicketData();
            calendarData = bookTicketData.getCalendarData();
        }

        // GregorianCalendar treats the month as zero-based (0 is January), and calendarData's
        // month is passed to it unchanged. calendarData must have been set by one of the two
        // branches above.
        calendar = new GregorianCalendar(calendarData.getYear(), calendarData.getMonth(), calendarData.getDay());

        appManager = new AppManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only once per fragment instance. When onCreateView runs again,
        // the same view tree is reused, along with whatever was typed into it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_passenger_info, container, false);
        }

        // The dialog is rebuilt on every onCreateView call, which replaces termsConditionDialog.
        createTermsConditionDialog(inflater);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @SuppressLint("InflateParams")
    private void createTermsConditionDialog(LayoutInflater inflater) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The view is inflated with a null parent because the dialog supplies its own container.
        // The lint warning about this is suppressed on the method.
        View termsConditionView = inflater.inflate(R.layout.fragment_terms_and_conditions, null);

        TextView generalTermsTextView = termsConditionView.findViewById(R.id.general_terms_text_view);
        generalTermsTextView.setText(getParsedHTML("general_terms.html"));
        // LinkMovementMethod makes the links in the parsed HTML clickable inside the dialog.
        generalTermsTextView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView communicationPolicyTextView = termsConditionView.findViewById(R.id.communication_policy_text_view);
        communicationPolicyTextView.setText(getParsedHTML("communication_policy.html"));
        communicationPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());

        builder.setView(termsConditionView);

        ImageButton backButton = termsConditionView.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button is the dialog's own close control, because setCancelable(false)
                // below stops back presses and outside taps from dismissing it.
                termsConditionDialog.dismiss();
            }
        });

        builder.setCancelable(false);

        termsConditionDialog = builder.create();
    }

    /**
     * Reads an HTML asset file and returns its parsed content.
     *
     * @param fileName Asset file name of the HTML file.
     * @return {@link Spanned} from raw HTML text.
     */
    public Spanned getParsedHTML(String fileName) {
        Log.d(TAG, "getParsedHTML(String fileName)");
        String HTMLText = "";

        try {
            InputStream is = getActivity().getAssets().open(fileName);

            // available() is taken as the whole file size, and a single read fills the buffer of
            // that length.
            int size = is.available();
            byte[] buffer = new byte[size];
            //noinspection ResultOfMethodCallIgnored
            is.read(buffer);
            is.close();
            HTMLText = new String(buffer, "UTF-8");
        } catch (IOException e) {
            // On failure the error is only logged. HTMLText stays empty, so the method returns an
            // empty Spanned instead of throwing.
            Log.e(TAG, Log.getStackTraceString(e));
        }

        return Html.fromHtml(HTMLText);
    }

    @Override
    void initializeEditTextComponents() {
        contactPersonEditText = rootView.findViewById(R.id.contact_person_edit_text);
        emailTextView = rootView.findViewById(R.id.email_text_view);
        mobileNumberEditText = rootView.findViewById(R.id.mobile_number_edit_text);

        // This runs only when returning from payment. It restores the earlier contact details, and
        // previousNumber records the number that the coupon check compares against.
        if (paymentDetailsData != null) {
            contactPersonEditText.setText(paymentDetailsData.getContactPersonName());
            emailTextView.setText(paymentDetailsData.getEmail());
            previousNumber = paymentDetailsData.getMobileNumber();
            mobileNumberEditText.setText(previousNumber);
        }
    }

    @Override
    void initializeButtonComponents() {
        continueBookingButton = rootView.findViewById(R.id.continue_booking_button);
        termsConditionButton = rootView.findViewById(R.id.terms_condition_button);
    }

    @Override
    void initializeTextViewComponents() {
        journeyDateTextView = rootView.findViewById(R.id.journey_date_text_view);
        String htmlJourneyDate = appManager.getHTMLFormatDate(calendarData, calendar);
        journeyDateTextView.setText(Html.fromHtml(htmlJourneyDate));

        journeyRouteTextView = rootView.findViewById(R.id.journey_route_text_view);
        // For example, fromCity "A" and toCity "B" give "A to B".
        String journeyRoute = bookTicketData.getFromCity() + " to " + bookTicketData.getToCity();
        journeyRouteTextView.setText(journeyRoute);

        // The loop joins the selected seat numbers with commas and no trailing comma, casting each
        // seat to SeatNumberData. For seats 3 and 4 this gives "3,4".
        String bookedSeats = "";
        for (int i = 0; i < seatLayoutData.getSelectedSeat().size(); i++) {
            bookedSeats += ((SeatNumberData) seatLayoutData.getSelectedSeat().get(i)).getSeatNumber();

            if (i != seatLayoutData.getSelectedSeat().size()-1) {
                bookedSeats += ",";
            }
        }
    }

    @Override
    void initializeOtherViewComponents() {
        agreementCheckBox = rootView.findViewById(R.id.agreement_check_box);

        // The adapter is built from the seat layout's selected seats. This fragment is passed to
        // it as the UpdateContactPerson callback, which arrives in updateName.
        passengerInfoListView = findViewById(R.id.passenger_info_list_view);
        selectedSeats = seatLayoutData.getSelectedSeat();
        passengerInfoAdapter = new PassengerInfoAdapter(selectedSeats, getActivity(), this);

        // Entries restored from payment go through getHashMap, so their keys match the ones the
        // adapter is read back with. The agreement box is re-ticked because it had to be ticked to
        // get past onClick. This block dereferences contactPersonEditText, so
        // initializeEditTextComponents must already have run.
        if (paymentDetailsData != null) {
            passengerInfoAdapter.setPassport(getHashMap(paymentDetailsData.getPassport(), "passport"));
            passengerInfoAdapter.setFullNames(getHashMap(paymentDetailsData.getFullName(), "fullNames"), true);
            passengerInfoAdapter.setGenders(getHashMap(paymentDetailsData.getGender(), "genders"));
            agreementCheckBox.setChecked(true);
            contactPersonEditText.setText(paymentDetailsData.getContactPersonName());
        }

        passengerInfoListView.setAdapter(passengerInfoAdapter);
        // This call must come after setAdapter, because the height calculation reads the adapter
        // back from the list view.
        setListViewHeightBasedOnChildren(passengerInfoListView);
    }

    /**
     * Maps each list entry to "name:index". For example, ["A", "B"] with "fullNames" gives
     * {"fullNames:0"="A", "fullNames:1"="B"}. These keys must match the ones read in
     * addPassengerInfo and isPassengerSeatInfoEntered. The list must not be null.
     */
    private HashMap<String, String> getHashMap(List<String> list, String name) {
        HashMap<String, String> hashMap = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            hashMap.put(name + ":" + i, list.get(i));
        }

        return hashMap;
    }

    @Override
    void initializeOnclickListener() {
        continueBookingButton.setOnClickListener(this);
        termsConditionButton.setOnClickListener(this);
    }

    @Override
    void removeOnclickListener() {
        continueBookingButton.setOnClickListener(null);
        termsConditionButton.setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the switch, so it closes for both buttons and whether or
        // not validation passes.
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

        switch (v.getId()) {
            case R.id.continue_booking_button:
                // The checks run in a fixed order and only the first failure is shown: passenger
                // rows, then the three contact fields, then the agreement box, then the mobile
                // format, then the email.
                if (!isPassengerSeatInfoEntered()) {
                    Toast.makeText(getContext(), "You must Fill up all the Passengers info", Toast.LENGTH_SHORT).show();
                } else if (isZeroLengthText(contactPersonEditText) || isZeroLengthText(mobileNumberEditText) || isZeroLengthText(emailTextView)) {
                    Toast.makeText(getContext(), "All the field above must be filled.", Toast.LENGTH_SHORT).show();
                } else if (!agreementCheckBox.isChecked()) {
                    Toast.makeText(getContext(), "You must Agree with our terms and conditions.", Toast.LENGTH_SHORT).show();
                } else if (!getMobileNumber(mobileNumberEditText).matches("^01(1|5|6|7|8|9)\\d{8}$")) {
                    Toast.makeText(getContext(), "Enter a Valid mobile number.", Toast.LENGTH_SHORT).show();
                } else if (!validateEmailAddress(getText(emailTextView))) {
                    Toast.makeText(getContext(), "Enter a Valid email address.", Toast.LENGTH_SHORT).show();
                } else {
                    // The new object carries the current seatLayoutData, which onCreate reads back
                    // if this fragment is later created from PaymentDetailsData.
                    PaymentDetailsData paymentDetailsData = new PaymentDetailsData();
                    paymentDetailsData.setSeatLayoutData(seatLayoutData);
                    addPassengerInfo(paymentDetailsData);
                    paymentDetailsData.setContactPersonName(getText(contactPersonEditText));
                    paymentDetailsData.setEmail(getText(emailTextView));
                    String number = getText(mobileNumberEditText);
                    paymentDetailsData.setMobileNumber(number);
                    // The coupon fields are shared statics in Constant. They are reset when a
                    // coupon is applied and the number differs from previousNumber, ignoring case.
                    // On a first visit previousNumber is empty, and the regex above guarantees a
                    // non-empty number, so any applied coupon is cleared.
                    if (Constant.KEY_IS_COUPON_APPLIED && !number.equalsIgnoreCase(previousNumber)) {
                        Constant.KEY_IS_COUPON_APPLIED = false;
                        Constant.KEY_APPLIED_COUPON_CODE = "";
                        Constant.KEY_COUPON_DISCOUNT = 0;
                    }
                    // This fragment's id is appended before switching, so the list handed to the
                    // payment screen ends with this screen.
                    previousFragmentIds.add(PASSENGER_INFO_FRAGMENT_ID);
                    onFragmentChangeCallListener.fragmentChange(PAYMENT_DETAILS_FRAGMENT_ID, paymentDetailsData, previousFragmentIds);
                }
                break;
            case R.id.terms_condition_button:
                termsConditionDialog.show();
                break;
        }
    }

    /**
     * Requires an '@'. Scanning starts two characters past the first '@', so a dot directly after
     * '@' is not counted. Two dots in a row or a second '@' return false. Otherwise the result is
     * whether a dot was found.
     */
    private boolean validateEmailAddress(String email) {
        boolean isValidEmailAddress = false;

        if (email.contains("@")) { //Email address contains @
            int pos = email.indexOf('@');
            int len = email.length();
            boolean hasDot = false;//Check the there is a dot in email address
            for (int i = pos + 2; i < len; i++) {
                if (hasDot || email.charAt(i) != '.') {
                    if (hasDot && email.charAt(i) == '.' && email.charAt(i - 1) == '.') {
                        return false;
                    } else if (email.charAt(i) == '@') {
                        return false;
                    }
                } else {
                    hasDot = true;
                }
            }
            isValidEmailAddress = hasDot;//if there is a dot then the email address is valid
        }

        return isValidEmailAddress;
    }

    /**
     * Sets the list view's height to the summed measured height of its rows, so every passenger
     * row is laid out at once instead of scrolling inside the list. With no adapter the height is
     * left unchanged. For example, rows measuring 120, 120 and 150 pixels give a height of 390.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // Get list adapter of the listView
        ListAdapter listAdapter = listView.getAdapter();
        //Check adapter if null
        if (listAdapter == null) {
            return;
        }
        //Total height of all items
        int allItemsHeight = 0;
        //Make a measure spec with listView width in unspecified mode
        int listViewItemsWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);

        // childView is passed back as the convert view on each call, so an adapter that recycles
        // it measures every position with one view.
        View childView = null;
        ViewGroup.LayoutParams lpParams;
        //Loop through the list adapter
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Get child View for each position of list adapter
            childView = listAdapter.getView(i, childView, listView);
            //If first position, set the child item view params
            if (i == 0) {
                // Layout params are attached only at the first position. Later positions receive
                // the same view back if the adapter reuses the convert view.
                lpParams = new ViewGroup.LayoutParams(listViewItemsWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                childView.setLayoutParams(lpParams);
            }
            //Measure the view before accessing it's measured height
            childView.measure(listViewItemsWidth, View.MeasureSpec.UNSPECIFIED);
            //Add current view height to the total height
            allItemsHeight += childView.getMeasuredHeight();
        }
        // Get list view layout params
        ViewGroup.LayoutParams lpListView = listView.getLayoutParams();
        //Set list view total items height
        lpListView.height = allItemsHeight;
        //Apply the height to the list view
        listView.setLayoutParams(lpListView);
    }

    /**
     * Copies the adapter's per-seat maps into ordered lists, taking index i from the key "name:i".
     * Call it only after isPassengerSeatInfoEntered has returned true, because a missing key makes
     * get return null and trim throw. Passports are collected only on Kolkata trips, so
     * passportList is empty otherwise, and ageList is passed on empty.
     */
    private void addPassengerInfo(PaymentDetailsData paymentDetailsData) {
        HashMap<String, String> fullNames = passengerInfoAdapter.getFullNames();
        HashMap<String, String> genders = passengerInfoAdapter.getGenders();
        HashMap<String, String> passport = passengerInfoAdapter.getPassport();
        int seatCount = seatLayoutData.getSelectedSeat().size();

        ArrayList<String> fullNameList = new ArrayList<>();
        ArrayList<String> ageList = new ArrayList<>();
        ArrayList<String> genderList = new ArrayList<>();
        ArrayList<String> passportList = new ArrayList<>();
        for (int i = 0; i < seatCount; i++) {
            fullNameList.add(fullNames.get("fullNames:" + i).trim());
            if (Constant.isKolkataTrip) {
                passportList.add(passport.get("passport:" + i).trim());
            }
            genderList.add(genders.get("genders:" + i).trim());
        }

        paymentDetailsData.setAge(ageList);
        paymentDetailsData.setPassport(passportList);
        paymentDetailsData.setFullName(fullNameList);
        paymentDetailsData.setGender(genderList);

        Log.d(TAG, ageList.toString());
        Log.d(TAG, fullNameList.toString());
        Log.d(TAG, genderList.toString());
        Log.d(TAG, passportList.toString());
    }

    /**
     * Returns true only if every seat has non-blank trimmed values for the required fields. On a
     * Kolkata trip the size check passes if either the name map or the passport map has one entry
     * per seat; name, gender and passport are then all checked. Otherwise only name and gender are
     * checked. With two seats and fullNames:1 = " ", the trimmed length is 0, so the result is
     * false.
     */
    private boolean isPassengerSeatInfoEntered() {
        boolean isPassengerSeatInfoEntered = false;

        try {
            int seatCount = seatLayoutData.getSelectedSeat().size();

            if (Constant.isKolkataTrip) {
                if (passengerInfoAdapter.getFullNames().size() == seatCount || passengerInfoAdapter.getPassport().size() == seatCount) {
                    isPassengerSeatInfoEntered = true;
                    HashMap<String, String> fullNames = passengerInfoAdapter.getFullNames();
                    HashMap<String, String> genders = passengerInfoAdapter.getGenders();
                    HashMap<String, String> passport = passengerInfoAdapter.getPassport();

                    for (int i = 0; i < seatCount; i++) {
                        if (fullNames.get("fullNames:" + i).trim().length() == 0
                                || genders.get("genders:" + i).trim().length() == 0
                                || passport.get("passport:" + i).trim().length() == 0) {
                            isPassengerSeatInfoEntered = false;
                            break;
                        }
                    }
                }
            } else {
                if (passengerInfoAdapter.getFullNames().size() == seatCount) {
                    isPassengerSeatInfoEntered = true;
                    HashMap<String, String> fullNames = passengerInfoAdapter.getFullNames();
                    HashMap<String, String> genders = passengerInfoAdapter.getGenders();
                    for (int i = 0; i < seatCount; i++) {
                        if (fullNames.get("fullNames:" + i).trim().length() == 0 || genders.get("genders:" + i).trim().length() == 0) {
                            isPassengerSeatInfoEntered = false;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a null value for a missing key, is reported as incomplete
            // input instead of crashing the click handler.
            isPassengerSeatInfoEntered = false;
        }

        return isPassengerSeatInfoEntered;
    }

    private String getText(EditText editText) {
        return editText.getText().toString().trim();
    }

    private String getMobileNumber(EditText editText) {
        return editText.getText().toString().trim();
    }

    @Override
    public void updateName(final String name) {
        // The text change is posted to the UI thread, where views must be touched, so the adapter
        // can call updateName from any thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contactPersonEditText.setText(name);
            }
        });
    }
}
