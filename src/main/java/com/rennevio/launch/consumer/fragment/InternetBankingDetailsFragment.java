/*
 * Shows a booking cost summary for paying by internet banking and lets the user pick a bank whose
 * percentage charge becomes the gateway fee. onCreate unwraps the incoming parcelable into
 * PaymentDetailsData. The initialize hooks then fill the summary: fare summed per seat, a per-seat
 * service fee, optional cash-on-delivery and bKash fees, and a discount taken either from
 * PaymentDetailsFragment's static value or from Constant's coupon and cabin tables. Amounts are
 * kept as two-decimal strings, and totals are rebuilt by parsing those strings back. Picking a
 * bank grosses up the base total by the bank's percentage and stores the charge in SSLPaymentData
 * and AppManager. Continue then passes that data to the ticket details screen.
 */
package com.rennevio.launch.consumer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.rennevio.launch.consumer.R;
import com.rennevio.launch.consumer.adapter.spinner.InternetBankingAdapter;
import com.rennevio.launch.consumer.database.data.item.CibDataItem;
import com.rennevio.launch.consumer.database.data.source.CibDataSource;
import com.rennevio.launch.consumer.fragment.item.BkashPaymentData;
import com.rennevio.launch.consumer.fragment.item.CalendarData;
import com.rennevio.launch.consumer.fragment.item.CashOnDeliveryData;
import com.rennevio.launch.consumer.fragment.item.PaymentDetailsData;
import com.rennevio.launch.consumer.fragment.item.SSLPaymentData;
import com.rennevio.launch.consumer.fragment.item.SeatNumberData;
import com.rennevio.launch.consumer.util.AppManager;
import com.rennevio.launch.consumer.util.Constant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.rennevio.launch.consumer.activity.listener.OnFragmentInteractionListener.PAYMENT_DETAILS_FRAGMENT_ID;
import static com.rennevio.launch.consumer.activity.listener.OnFragmentInteractionListener.TICKET_DETAILS_FRAGMENT_ID;

/**
 * Also listens for spinner selections; continueButton.setOnClickListener(this) depends on
 * BaseFragment making this class a click listener, since it does not declare that here.
 */
public class InternetBankingDetailsFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {
    private static final String TAG = InternetBankingDetailsFragment.class.getSimpleName();
    int REQUEST_CODE = Constant.RESPONSE_CODE_SSL;
    private TextView fullNameTextView;
    private TextView journeyTimeTextView;
    private TextView journeyDateTextView;
    private TextView busOperatorNameTextView;
    private TextView journeyRouteTextView;
    private TextView boardingPointTextView;
    private TextView ageTextView;
    private TextView ticketFareTextView;
    private TextView rennevioFeeTextView;
    private TextView cashOnDeliveryFeeTextView;
    private TextView paymentGatewayFeeTextView;
    private TextView discountTextView;
    private TextView totalPaymentTextView;
    private Button continueButton;
    private Spinner bankSpinner;

    private PaymentDetailsData paymentDetailsData;
    private CashOnDeliveryData cashOnDeliveryData;
    private BkashPaymentData bkashPaymentData;

    private CalendarData calendarData;
    private Calendar calendar;
    private AppManager appManager;
    SSLPaymentData sslPaymentData;

    private TextView tvDiscountMessage;

    /**
     * Two-decimal strings from getPriceFormat. totalPayment keeps the total from before any bank
     * charge, so each bank selection recomputes from the same base instead of stacking charges.
     */
    String ticketFare, rennevioFee, cashOnDeliveryFee, paymentGateWayFee, discountFee, totalPayment;

    /**
     * Packs the back-stack id list and the payment item under the keys "previousFragmentId" and
     * "parcelableFragmentItem". The item should be a PaymentDetailsData, CashOnDeliveryData or
     * BkashPaymentData for onCreate to find payment details.
     */
    public static InternetBankingDetailsFragment newInstance(ArrayList<Integer> previousFragmentId, Parcelable parcelableFragmentItem) {
        InternetBankingDetailsFragment fragment = new InternetBankingDetailsFragment();
        Bundle args = new Bundle();
        args.putIntegerArrayList("previousFragmentId", previousFragmentId);
        args.putParcelable("parcelableFragmentItem", parcelableFragmentItem);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Positions match the spinner adapter's, so onItemSelected indexes this list directly.
     */
    private List<CibDataItem> cardList = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appManager = new AppManager(getActivity());

        // Cash-on-delivery and bKash items wrap a PaymentDetailsData, and the wrapper is kept so
        // its fee can be shown. Any other type leaves paymentDetailsData null, and the calendar
        // lookup below then throws.
        if (parcelable instanceof PaymentDetailsData) {
            paymentDetailsData = (PaymentDetailsData) parcelable;
        } else if (parcelable instanceof CashOnDeliveryData) {
            cashOnDeliveryData = (CashOnDeliveryData) parcelable;
            paymentDetailsData = cashOnDeliveryData.getPaymentDetailsData();
            // Replaces the wrapper with the unwrapped payment data, so later reads of parcelable
            // see the same object as paymentDetailsData.
            parcelable = paymentDetailsData;
        } else if (parcelable instanceof BkashPaymentData) {
            bkashPaymentData = (BkashPaymentData) parcelable;
            paymentDetailsData = bkashPaymentData.getPaymentDetailsData();
            parcelable = paymentDetailsData;
        }
        // Starts empty; onItemSelected adds the bank charge and onClick adds the payment details
        // before it is passed on.
        sslPaymentData = new SSLPaymentData();

        calendarData = paymentDetailsData.getSeatLayoutData().getBookTicketData().getCalendarData();
        // GregorianCalendar takes a zero-based month, so the stored month must already be in that
        // form (0 for January).
        calendar = new GregorianCalendar(calendarData.getYear(), calendarData.getMonth(), calendarData.getDay());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If rootView is already set, the earlier view is reused rather than inflated again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_internet_banking_details, container, false);

        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    void initializeButtonComponents() {
        continueButton = rootView.findViewById(R.id.continue_button);

    }

    @Override
    void initializeEditTextComponents() {

    }

    @Override
    void initializeTextViewComponents() {
        fullNameTextView = findViewById(R.id.full_name_text_view);
        fullNameTextView.setText(getUserFullName());
        journeyTimeTextView = findViewById(R.id.journey_time_text_view);
        journeyTimeTextView.setText(appManager.getTime(paymentDetailsData.getSeatLayoutData().getSelectedBoardingPoint().getLocationTime()));
        journeyDateTextView = findViewById(R.id.journey_date_text_view);
        journeyDateTextView.setText(getJourneyDate());
        busOperatorNameTextView = findViewById(R.id.bus_operator_name_text_view);
        busOperatorNameTextView.setText(paymentDetailsData.getSeatLayoutData().getOperatorName());
        journeyRouteTextView = findViewById(R.id.journey_route_text_view);
        journeyRouteTextView.setText(getJourneyRoute());
        boardingPointTextView = findViewById(R.id.boarding_point_text_view);
        boardingPointTextView.setText(paymentDetailsData.getSeatLayoutData().getSelectedBoardingPoint().getLocationName());
        ticketFareTextView = findViewById(R.id.ticket_fare_text_view);
        // The formatted strings, not the raw floats, feed calculateTotalFee, so the total matches
        // the rounded parts on screen.
        ticketFare = getPriceFormat(getTicketFare());
        ticketFareTextView.setText(getLeadingSpace(ticketFare));
        rennevioFeeTextView = findViewById(R.id.rennevio_fee_text_view);
        rennevioFee = getPriceFormat(calculateRennevioFee());
        rennevioFeeTextView.setText(getLeadingSpace(rennevioFee));
        cashOnDeliveryFeeTextView = findViewById(R.id.cash_on_delivery_fee_text_view);
        cashOnDeliveryFee = getPriceFormat((float)0.0);
        // Stays 0.00 unless the payment came wrapped in CashOnDeliveryData.
        if (cashOnDeliveryData != null) {
            cashOnDeliveryFee = getPriceFormat(cashOnDeliveryData.getCashOnDeliveryFee());

        }
        cashOnDeliveryFeeTextView.setText(getLeadingSpace(cashOnDeliveryFee));
        paymentGatewayFeeTextView = findViewById(R.id.payment_gateway_fee_text_view);
        paymentGateWayFee = getPriceFormat((float)0.0);
        // The bKash fee is worked out on fare plus service fee minus discount, without the
        // cash-on-delivery fee. Its discount follows the same getDiscount switch as the discount
        // row below.
        if (bkashPaymentData != null) {
            if (appManager.getDiscount()) {
                paymentGateWayFee = getPriceFormat(getBKashFee(getTicketFare() + calculateRennevioFee() - Float.parseFloat(PaymentDetailsFragment.discountFee)));
            } else {
                paymentGateWayFee = getPriceFormat(getBKashFee(getTicketFare() + calculateRennevioFee() - getDiscountAmount()));
            }

        }
        paymentGatewayFeeTextView.setText(getLeadingSpace(paymentGateWayFee));
        discountTextView = findViewById(R.id.discount_text_view);

        // When AppManager reports a discount, the string held in
        // PaymentDetailsFragment.discountFee is reused; it must parse as a float.
        if (appManager.getDiscount()) {
            discountFee = getPriceFormat(Float.parseFloat(PaymentDetailsFragment.discountFee));
        } else {
            discountFee = getPriceFormat(getDiscountAmount());
        }

        discountTextView.setText(getLeadingSpace(discountFee));
        totalPaymentTextView = findViewById(R.id.total_payment_text_view);
        // e.g. fare 500.00, fee 40.00, cash on delivery 0.00, gateway 0.00 and discount 20.00 give
        // 520.00.
        totalPayment = getPriceFormat(calculateTotalFee(ticketFare, rennevioFee, cashOnDeliveryFee, paymentGateWayFee, discountFee));

        totalPaymentTextView.setText(getLeadingSpace(totalPayment));


        tvDiscountMessage = findViewById(R.id.tvDiscountMessage);

        // Visibility follows the global flag only, not whether the discount amount is nonzero.
        if (Constant.isDiscountable) {
            tvDiscountMessage.setVisibility(View.VISIBLE);
        } else {
            tvDiscountMessage.setVisibility(View.GONE);
        }


    }


    @Override
    void initializeOtherViewComponents() {
        CibDataSource source = new CibDataSource(getContext());
        source.open();

        // Only rows of the "internet_banking" category are loaded, and the source is closed right
        // after reading.
        cardList = source.getAllCibDataItem("internet_banking");
        Log.e(TAG, "INTERNET_BANKING: " + cardList.toString());

        source.close();

        bankSpinner = rootView.findViewById(R.id.bank_spinner);
        bankSpinner.setAdapter(new InternetBankingAdapter(getActivity(), cardList));
        bankSpinner.setOnItemSelectedListener(this);
    }


    @Override
    void initializeOnclickListener() {
        continueButton.setOnClickListener(this);

    }

    @Override
    void removeOnclickListener() {
        continueButton.setOnClickListener(null);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The keyboard is hidden for any click, before the code checks which view was clicked.
        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        if (v.getId() == R.id.continue_button) {
            // Records the payment details screen, not this one, as the screen to go back to.
            previousFragmentIds.add(PAYMENT_DETAILS_FRAGMENT_ID);
            sslPaymentData.setPaymentDetailsData(paymentDetailsData);
            // sslPaymentData carries a bank charge only if a bank selection has already fired.
            onFragmentChangeCallListener.fragmentChange(TICKET_DETAILS_FRAGMENT_ID, sslPaymentData, previousFragmentIds);


        }
    }

    public String getUserFullName() {
        // First entry of the passenger name list; an empty list throws.
        return paymentDetailsData.getFullName().get(0);
    }


    private Spanned getJourneyDate() {
        return Html.fromHtml(appManager.getHTMLFormatDate(paymentDetailsData.getSeatLayoutData().getBookTicketData().getCalendarData(), calendar));
    }


    /**
     * Parses the display strings, e.g. "500.00", "40.00", "0.00", "11.00" and "20.00" give 500 + 0
     * + 11 + 40 - 20 = 531.
     */
    private float calculateTotalFee(String ticketFee, String rennevioFee, String cashOnDeliveryFee, String paymentGateWayFee, String discountFee) {
        float fees = Float.parseFloat(ticketFee) + Float.parseFloat(cashOnDeliveryFee) + Float.parseFloat(paymentGateWayFee) + Float.parseFloat(rennevioFee)
                - Float.parseFloat(discountFee);
        return fees;
    }


    private float calculateRennevioFee() {
        // AppManager's per-seat fee times the number of selected seats, e.g. 20 for each of 2
        // seats gives 40.
        return (appManager.getRennevioFee()) * (paymentDetailsData.getSeatLayoutData().getSelectedSeat().size());
    }

    private String getUserAge() {
        // First entry of the age list with a " Years" suffix.
        return paymentDetailsData.getAge().get(0) + " Years";
    }

    private String getJourneyRoute() {
        return paymentDetailsData.getSeatLayoutData().getBookTicketData().getFromCity() + " to " + paymentDetailsData.getSeatLayoutData().getBookTicketData().getToCity();
    }

    private String getPriceFormat(float amount) {
        // Locale.ENGLISH keeps a dot as the decimal separator, so Float.parseFloat can read these
        // strings back; e.g. 531 becomes "531.00".
        return String.format(Locale.ENGLISH, "%.02f", amount);
    }

    private float getTicketFare() {
        float fare = 0;
        // Each selected seat must be a SeatNumberData or the cast fails; with no seats the fare is
        // 0.
        List<Parcelable> seatNumbers = paymentDetailsData.getSeatLayoutData().getSelectedSeat();
        for (int i = 0; i < seatNumbers.size(); i++) {
            fare = fare + ((SeatNumberData) seatNumbers.get(i)).getSeatFare();
        }
        return fare;
    }

    private float getDiscountAmount() {

        // An applied coupon takes precedence: its discount is returned as one amount, not
        // multiplied per seat.
        if (Constant.KEY_IS_COUPON_APPLIED) {
            return Constant.KEY_COUPON_DISCOUNT;
        }
        float amounts = 0;
        List<Parcelable> seatNumbers = paymentDetailsData.getSeatLayoutData().getSelectedSeat();
        Map<String, String> discounts = Constant.KEY_DISCOUNT;

        // Otherwise each seat adds the discount listed for its cabin short name, and an empty
        // table gives 0. A non-empty table must hold every selected cabin, because a missing key
        // passes null to parseFloat.
        if (discounts.size() != 0) {
            for (int i = 0; i < seatNumbers.size(); i++) {
                amounts = amounts + Float.parseFloat(discounts.get(((SeatNumberData) seatNumbers.get(i)).getCabinShortName()));
            }
        }
        return amounts;
    }


    private String getLeadingSpace(String value) {
        // Pads amounts so the column lines up. Lengths 8 down to 4 get 1, 3, 5, 7 and 9 spaces,
        // two more for each missing character; other lengths get 12 minus the length, and none at
        // 12 or more. E.g. "250.00" (length 6) gets 5 spaces after the leading symbol.
        int spaceEntry = 12 - value.length();
        if (value.length() == 8) {
            spaceEntry = 1;
        } else if (value.length() == 7) {
            spaceEntry = 3;
        } else if (value.length() == 6) {
            spaceEntry = 5;
        } else if (value.length() == 5) {
            spaceEntry = 7;
        } else if (value.length() == 4) {
            spaceEntry = 9;
        }

        String space = "";
        for (int i = 1; i <= spaceEntry; i++) {
            space = space + " ";
        }
        return String.format("\u09f3%s%s", space, value);
    }

    private float getBKashFee(float totalAmount) {
        // Grosses the amount up so that taking off the bKash percentage leaves at least the
        // original amount. It rounds up both the gross and the difference, so the fee is a whole
        // number.
        double grossAmount = Math.ceil(totalAmount / (1 - (appManager.getBKashFee() / 100)));
        float bKashFee = (float) Math.ceil(grossAmount - totalAmount);
        return bKashFee;
    }

    private void getBankPercentage(float percentage) {
        // Applies a bank's percentage charge with the same gross-up as getBKashFee, on the base
        // totalPayment. E.g. a base of 1000.00 at 2 percent gives ceil(1000 / 0.98) = 1021, a
        // charge of 21. The charge replaces the gateway fee row, and the total is rebuilt from the
        // stored parts into totalPaymentWithBankCharge.
        float charge = (float) Math.ceil(Math.ceil(Float.parseFloat(totalPayment) / (1 - (percentage / 100)))
                - Float.parseFloat(totalPayment));
        bankCharge = charge;
        paymentGateWayFee = getPriceFormat((float) Math.ceil(bankCharge));
        paymentGatewayFeeTextView.setText(getLeadingSpace(paymentGateWayFee));
        totalPaymentWithBankCharge = getPriceFormat(calculateTotalFee(ticketFare, rennevioFee, cashOnDeliveryFee, paymentGateWayFee, discountFee));
        totalPaymentTextView.setText(getLeadingSpace(totalPaymentWithBankCharge));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // The short code goes to AppManager, and the resulting charge goes to both sslPaymentData
        // and AppManager, so it travels with sslPaymentData when Continue is pressed.
        bankName = cardList.get(position).getCibShortCode();
        appManager.setCardName(bankName);
        bankPercentage = cardList.get(position).getCibPercentage();
        getBankPercentage(bankPercentage); // recalculates the gateway fee and total from the bank percentage

        sslPaymentData.setmSSLFee(bankCharge);
        appManager.setSSLFee(bankCharge);

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Set on each bank selection; bankCharge holds the whole-number charge applied last.
     */
    private float bankPercentage;
    private float bankCharge;
    private String bankName;
    /**
     * Total with the bank charge in place of the gateway fee; totalPayment keeps the value from
     * before the charge.
     */
    String totalPaymentWithBankCharge;


}
