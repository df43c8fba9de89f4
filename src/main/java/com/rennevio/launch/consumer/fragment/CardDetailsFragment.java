/*
 * Shows the fare summary for paying by card and lets the user pick a card, which adds a bank
 * charge to the total. onCreate unpacks the PaymentDetailsData, either directly or from
 * CashOnDeliveryData, and builds the journey calendar. initializeTextViewComponents fills the
 * journey fields and computes the fare, service fee, cash-on-delivery fee, gateway fee and
 * discount as two-decimal strings, plus their total. Selecting a card in the spinner grosses that
 * total up by the card's percentage, shows the charge as the gateway fee, and stores it in
 * AppManager and the SSLPaymentData that the continue button sends on to the ticket details
 * fragment.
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
import com.rennevio.launch.consumer.adapter.spinner.CardNameAdapter;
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

public class CardDetailsFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {

    private static final String TAG = "CardDetailsFragment";

    private TextView fullNameTextView;
    private TextView journeyTimeTextView;
    private TextView journeyDateTextView;
    private TextView busOperatorNameTextView;
    private TextView journeyRouteTextView;
    private TextView boardingPointTextView;
    private TextView ticketFareTextView;
    private TextView rennevioFeeTextView;
    private TextView cashOnDeliveryFeeTextView;
    private TextView paymentGatewayFeeTextView;
    private TextView totalPaymentTextView;
    private Button continueButton;
    private TextView discountTextView;
    private TextView ageTextView;
    private Spinner cardSpinner;


    /**
     * Percentage of the selected card, and the charge getBankPercentage derives from it; the
     * charge is copied into AppManager and sslPaymentData.
     */
    private float bankPercentage;
    private float bankCharge;
    private String bankName;
    private PaymentDetailsData paymentDetailsData;
    private CalendarData calendarData;
    private Calendar calendar;
    SSLPaymentData sslPaymentData;

    private List<CibDataItem> cardList = new ArrayList<>();
    private CashOnDeliveryData cashOnDeliveryData;
    private BkashPaymentData bkashPaymentData;
    /**
     * Amounts are kept as formatted two-decimal strings so getBankPercentage can rebuild the total
     * from the same values shown on screen.
     */
    String ticketFare, rennevioFee, cashOnDeliveryFee, paymentGateWayFee, discountFee;
    /**
     * totalPayment is the total before the card charge and is not reassigned after
     * initializeTextViewComponents, so each new card selection grosses up the same base; the
     * charged total goes to totalPaymentWithBankCharge.
     */
    String totalPayment;
    String totalPaymentWithBankCharge;
    private AppManager appManager;
    private TextView tvDiscountMessage;

    public CardDetailsFragment() {
        // Required empty public constructor
    }

    public static CardDetailsFragment newInstance(ArrayList<Integer> previousFragmentId, Parcelable parcelableFragmentItem) {
        CardDetailsFragment fragment = new CardDetailsFragment();
        Bundle args = new Bundle();
        args.putIntegerArrayList("previousFragmentId", previousFragmentId);
        args.putParcelable("parcelableFragmentItem", parcelableFragmentItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appManager = new AppManager(getActivity());
        // The argument must be either PaymentDetailsData or CashOnDeliveryData; any other type
        // leaves paymentDetailsData null and the calendar lookup below throws.
        if (parcelable instanceof PaymentDetailsData) {
            paymentDetailsData = (PaymentDetailsData) parcelable;
        } else if (parcelable instanceof CashOnDeliveryData) {
            cashOnDeliveryData = (CashOnDeliveryData) parcelable;
            paymentDetailsData = cashOnDeliveryData.getPaymentDetailsData();
            // Replacing the inherited parcelable with the inner data means parcelable holds
            // PaymentDetailsData from here on in both cases.
            parcelable = paymentDetailsData;
        }

        sslPaymentData = new SSLPaymentData();

        calendarData = paymentDetailsData.getSeatLayoutData().getBookTicketData().getCalendarData();
        // GregorianCalendar takes a zero-based month, and CalendarData's month is passed to it
        // unchanged; the calendar is later formatted by getJourneyDate.
        calendar = new GregorianCalendar(calendarData.getYear(), calendarData.getMonth(), calendarData.getDay());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_payment_bank_details, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    void initializeButtonComponents() {
        continueButton = rootView.findViewById(R.id.continue_button);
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
        ticketFare = getPriceFormat(getTicketFare());
        ticketFareTextView.setText(getLeadingSpace(ticketFare));
        rennevioFeeTextView = findViewById(R.id.rennevio_fee_text_view);
        rennevioFee = getPriceFormat(calculateRennevioFee());
        rennevioFeeTextView.setText(getLeadingSpace(rennevioFee));
        cashOnDeliveryFeeTextView = findViewById(R.id.cash_on_delivery_fee_text_view);

        // Defaults to 0.00 and is replaced only when the fragment was opened with
        // CashOnDeliveryData.
        cashOnDeliveryFee = getPriceFormat(0);

        if (cashOnDeliveryData != null) {

            cashOnDeliveryFee = getPriceFormat(cashOnDeliveryData.getCashOnDeliveryFee());
        }

        cashOnDeliveryFeeTextView.setText(getLeadingSpace(cashOnDeliveryFee));

        paymentGatewayFeeTextView = findViewById(R.id.payment_gateway_fee_text_view);
        // Starts at 0.00; a card selection later replaces it with the bank charge.
        paymentGateWayFee = getPriceFormat(0);
        if (bkashPaymentData != null) {

            if (appManager.getDiscount()) {
                // The bKash fee is grossed up on fare plus service fee minus discount, without the
                // cash-on-delivery fee.
                paymentGateWayFee = getPriceFormat(getBKashFee(getTicketFare() + calculateRennevioFee() - getDiscountAmount()));
            } else {
                paymentGateWayFee = getPriceFormat(getBKashFee(getTicketFare() + calculateRennevioFee() - getDiscountAmount()));
            }

        }

        paymentGatewayFeeTextView.setText(getLeadingSpace(paymentGateWayFee));

        discountTextView = findViewById(R.id.discount_text_view);
        // When AppManager's discount flag is set, the discount string held by
        // PaymentDetailsFragment is reused; otherwise it is recomputed from the coupon or the
        // per-cabin discounts.
        if (appManager.getDiscount()) {

            discountFee = getPriceFormat(Float.parseFloat(PaymentDetailsFragment.discountFee));

        } else {
            discountFee = getPriceFormat(getDiscountAmount());
        }
        discountTextView.setText(getLeadingSpace(discountFee));
        totalPaymentTextView = findViewById(R.id.total_payment_text_view);
        // The total is summed from the formatted strings, e.g. 1500.00 + 0.00 + 0.00 + 60.00 −
        // 100.00 gives 1460.00.
        totalPayment = getPriceFormat(calculateTotalFee(ticketFare, rennevioFee, cashOnDeliveryFee, paymentGateWayFee, discountFee));
        totalPaymentTextView.setText(getLeadingSpace(totalPayment));

        //initiate discount textview
        tvDiscountMessage = findViewById(R.id.tvDiscountMessage);
        // The message is shown or hidden only by the global Constant.isDiscountable flag,
        // independent of the discount amount computed above.
        if (Constant.isDiscountable) {
            tvDiscountMessage.setVisibility(View.VISIBLE);
        } else {
            tvDiscountMessage.setVisibility(View.GONE);
        }
    }

    @Override
    void initializeEditTextComponents() {

    }

    @Override
    void initializeOtherViewComponents() {

        // The data source is opened just before the read and closed right after, so the card list
        // is a snapshot taken when the view is built.
        CibDataSource cibDataSource = new CibDataSource(getContext());
        cibDataSource.open();
        cardList = cibDataSource.getAllCibDataItem("cards");
        Log.e(TAG, "CARDS: " + cardList.toString());
        cibDataSource.close();

        cardSpinner = rootView.findViewById(R.id.card_spinner);
        // Spinner positions index cardList directly, which onItemSelected relies on.
        cardSpinner.setAdapter(new CardNameAdapter(getActivity(), cardList));
        cardSpinner.setOnItemSelectedListener(this);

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
    public void onClick(View view) {
        super.onClick(view);

        // Hides the soft keyboard on every click before dispatching on the view id.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        switch (view.getId()) {

            case R.id.continue_button:

                // The payment details id is pushed before the change, so back from the next
                // fragment returns to payment details.
                previousFragmentIds.add(PAYMENT_DETAILS_FRAGMENT_ID);
                // sslPaymentData already carries the fee from the latest card selection; attaching
                // the payment details completes it before handing it on.
                sslPaymentData.setPaymentDetailsData(paymentDetailsData);
                onFragmentChangeCallListener.fragmentChange(TICKET_DETAILS_FRAGMENT_ID, sslPaymentData, previousFragmentIds);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Needs totalPayment and the fee text views already set up by
        // initializeTextViewComponents, since getBankPercentage parses and updates them.
        bankName = cardList.get(position).getCibShortCode();
        appManager.setCardName(bankName);
        bankPercentage = cardList.get(position).getCibPercentage();
        getBankPercentage(bankPercentage);

        // Only the bank charge goes into sslPaymentData and AppManager; the updated total stays in
        // this fragment's fields and views.
        sslPaymentData.setmSSLFee(bankCharge);
        appManager.setSSLFee(bankCharge);

    }

    public String getUserFullName() {
        // Only the first entry of the full-name list is shown.
        return paymentDetailsData.getFullName().get(0);
    }

    private Spanned getJourneyDate() {
        return Html.fromHtml(appManager.getHTMLFormatDate(paymentDetailsData.getSeatLayoutData().getBookTicketData().getCalendarData(), calendar));
    }

    /**
     * Parsing the two-decimal strings rather than the raw floats makes the total equal the sum of
     * the amounts as displayed.
     */
    private float calculateTotalFee(String ticketFare, String rennevioFee, String cashOnDeliveryFee, String paymentGateWayFee, String discountFee) {
        return Float.parseFloat(ticketFare) + Float.parseFloat(cashOnDeliveryFee) + Float.parseFloat(paymentGateWayFee) +
                Float.parseFloat(rennevioFee) - Float.parseFloat(discountFee);
    }


    private float calculateRennevioFee() {
        // Per-seat service fee times the number of selected seats, e.g. 20 × 3 seats = 60.
        return appManager.getRennevioFee() * paymentDetailsData.getSeatLayoutData().getSelectedSeat().size();
    }

    private String getUserAge() {
        return paymentDetailsData.getAge().get(0) + " Years";
    }

    private String getJourneyRoute() {
        return paymentDetailsData.getSeatLayoutData().getBookTicketData().getFromCity() + " to " +
                paymentDetailsData.getSeatLayoutData().getBookTicketData().getToCity();
    }

    private String getPriceFormat(float price) {
        // Locale.ENGLISH forces a '.' decimal separator, which Float.parseFloat in
        // calculateTotalFee and getBankPercentage needs.
        return String.format(Locale.ENGLISH, "%.02f", price);
    }

    private float getTicketFare() {
        float ticketFare = 0;
        // Each selected seat is cast to SeatNumberData; the fare is the sum of their seat fares,
        // and 0 when no seat is selected.
        List<Parcelable> seatNumberDatas = paymentDetailsData.getSeatLayoutData().getSelectedSeat();
        for (int i = 0; i < seatNumberDatas.size(); i++) {
            ticketFare += ((SeatNumberData) seatNumberDatas.get(i)).getSeatFare();
        }
        return ticketFare;
    }

    private float getDiscountAmount() {
        float discountAmount = 0;

        // An applied coupon takes priority, and its discount is returned as is, not multiplied by
        // the seat count.
        if (Constant.KEY_IS_COUPON_APPLIED) {
            discountAmount = Constant.KEY_COUPON_DISCOUNT;
            return discountAmount;
        }

        List<Parcelable> seatNumberDatas = paymentDetailsData.getSeatLayoutData().getSelectedSeat();
        Map<String, String> discountMap = Constant.KEY_DISCOUNT;
        // An empty discount map means no discount; otherwise every selected seat's cabin short
        // name must be a key in it, since each mapped string is parsed and added per seat.
        if (discountMap.size() == 0) {
            return discountAmount;
        }
        for (int i = 0; i < seatNumberDatas.size(); i++) {
            discountAmount += Float.parseFloat(discountMap.get(((SeatNumberData) seatNumberDatas.get(i)).getCabinShortName()));
        }
        return discountAmount;
    }

    private String getLeadingSpace(String string) {
        String space = "";
        // Pads the amount so the taka sign sits in a roughly fixed column: lengths 4 to 8 use the
        // table below, e.g. "60.00" (5 chars) gets 7 spaces and "1460.00" (7) gets 3; other
        // lengths fall back to 12 minus the length, so 9 chars get 3 and 12 or more get none.
        int spaceCount = 12 - string.length();
        if (string.length() == 8) {
            spaceCount = 1;
        } else if (string.length() == 7) {
            spaceCount = 3;
        } else if (string.length() == 6) {
            spaceCount = 5;
        } else if (string.length() == 5) {
            spaceCount = 7;
        } else if (string.length() == 4) {
            spaceCount = 9;
        }
        for (int i = 1; i <= spaceCount; i++) {
            space += " ";
        }
        return String.format("৳%s%s", space, string);
    }

    private float getBKashFee(float totalAmount) {
        // Grosses the amount up so that taking the fee percentage off the charged sum leaves the
        // original: with 1000 at 2%, 1000 / 0.98 = 1020.41, rounded up to 1021, minus 1000 gives
        // 21.
        float bkashFee = (float) Math.ceil(Math.ceil(totalAmount / (1 - appManager.getBKashFee() / 100)) - totalAmount);
        return bkashFee;
    }

    private void getBankPercentage(float percentage) {
        // Same gross-up as getBKashFee, but on the pre-charge total and the card's percentage,
        // e.g. 1460 at 1.5%: 1460 / 0.985 = 1482.23, rounded up to 1483, so the charge is 23.
        bankCharge = (float) Math.ceil(Math.ceil(Float.parseFloat(totalPayment) / (1 - percentage / 100)) - Float.parseFloat(totalPayment));
        paymentGateWayFee = getPriceFormat(bankCharge);
        paymentGatewayFeeTextView.setText(getLeadingSpace(paymentGateWayFee));
        // The total is recomputed with the charge as the gateway fee, replacing any bKash fee
        // shown earlier.
        totalPaymentWithBankCharge = getPriceFormat(calculateTotalFee(ticketFare, rennevioFee, cashOnDeliveryFee, paymentGateWayFee, discountFee));
        totalPaymentTextView.setText(getLeadingSpace(totalPaymentWithBankCharge));


    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

}
