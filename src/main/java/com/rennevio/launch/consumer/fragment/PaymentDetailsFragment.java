/*
 * Shows the fare breakdown for the selected seats and lets the user choose a payment method and
 * apply a coupon. onCreate unwraps the incoming payload into a PaymentDetailsData, which may
 * arrive alone or wrapped in cash-on-delivery, bKash or SSL data, and may request a server
 * discount. The view setup then computes the fare, service fee, cash-on-delivery fee, gateway fee,
 * discount and total as two-decimal strings kept in fields. Payment-button clicks recompute them
 * through stateChange, and coupon and discount responses recompute them through
 * resetPaymentDetails. onResume enables each method from stored settings and the hours left before
 * departure, and coupon and discount state sits in static fields, so it outlives a single
 * instance.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rennevio.launch.consumer.R;
import com.rennevio.launch.consumer.api.data.item.bkash.BkashVerificationMessage;
import com.rennevio.launch.consumer.api.data.item.coupon.CouponVerificationMessage;
import com.rennevio.launch.consumer.api.data.item.discount.Discount;
import com.rennevio.launch.consumer.application.AppController;
import com.rennevio.launch.consumer.database.data.item.PaymentMethodDataItem;
import com.rennevio.launch.consumer.database.data.source.PaymentMethodDataSource;
import com.rennevio.launch.consumer.fragment.item.BkashPaymentData;
import com.rennevio.launch.consumer.fragment.item.CalendarData;
import com.rennevio.launch.consumer.fragment.item.CashOnDeliveryData;
import com.rennevio.launch.consumer.fragment.item.PaymentDetailsData;
import com.rennevio.launch.consumer.fragment.item.SSLPaymentData;
import com.rennevio.launch.consumer.fragment.item.SeatNumberData;
import com.rennevio.launch.consumer.toolbox.ObjectRequest;
import com.rennevio.launch.consumer.util.API;
import com.rennevio.launch.consumer.util.AppManager;
import com.rennevio.launch.consumer.util.Constant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.rennevio.launch.consumer.activity.listener.OnFragmentInteractionListener.CARD_DETAILS_FRAGMENT_ID;
import static com.rennevio.launch.consumer.activity.listener.OnFragmentInteractionListener.INTERNET_BANKING_DETAILS_FRAGMENT_ID;
import static com.rennevio.launch.consumer.activity.listener.OnFragmentInteractionListener.PAYMENT_DETAILS_COD_FRAGMENT_ID;
import static com.rennevio.launch.consumer.activity.listener.OnFragmentInteractionListener.PAYMENT_DETAILS_FRAGMENT_ID;
import static com.rennevio.launch.consumer.activity.listener.OnFragmentInteractionListener.TICKET_DETAILS_FRAGMENT_ID;

public class PaymentDetailsFragment extends BaseFragment {

	private static final String TAG = PaymentDetailsFragment.class.getSimpleName();

	private Button cashOnDeliveryButton, creditOrDebitCardButton, internetBankingButton, mobileBankingButton, continueButton, tryAgainButton;

	private TextView messageTextView, discountTextView, totalPaymentTextView, discountAmountTextView;

	private TextView fullNameTextView, ageTextView, journeyRouteTextView, journeyDateTextView, busOperatorNameTextView, journeyTimeTextView, boardingPointTextView, ticketFareTextView, rennevioFeeTextView, cashOnDeliveryFeeTextView,
			paymentGatewayFeeTextView, messageTypeTextView;

	/**
	 * Kept in a field so the error listener can put the same request object back on the queue when
	 * it retries.
	 */
	ObjectRequest<CouponVerificationMessage> couponVerificationMessageObjectRequest;

	ObjectRequest<Discount> discountObjectRequest;

	private ImageView messageTypeImageView;

	/**
	 * One dialog, built in onCreate, shows every coupon result (success, server error or network
	 * error); its views are refilled before each show.
	 */
	private AlertDialog couponVerificationMessage;

	private Button mCouponApplyButton;

	private EditText mCouponCodeEditText;

	private Button cancelButton;

	private View discountAmountHolder;

	/**
	 * Counts resends of the coupon request after failures with no network response; the error
	 * listener resets it to 0 after the second resend.
	 */
	int timeoutCounter = 0;

	private ImageButton backButtonOverride;

	private AppController appController = AppController.getInstance();

	private PaymentDetailsData paymentDetailsData;

	private CashOnDeliveryData cashOnDeliveryData;

	private BkashPaymentData bkashPaymentData;

	private SSLPaymentData sslPaymentData;

	private CalendarData calendarData;

	private Calendar calendar;

	private AppManager appManager;
	/**
	 * Static, so the last gateway fee set on a mobile-banking selection is kept beyond this
	 * instance; stateChange and onClick both write it from the formatted paymentGateWayFee string.
	 */
	public static float BKASH_FEE;
	/**
	 * These five strings hold the last formatted amounts, for example "500.00", and are the inputs
	 * calculateTotalFee parses.
	 */
	String rennevioFee;
	String cashOnDeliveryFee;
	String ticketFare;
	String paymentGateWayFee;
	String totalPayment;

	private RelativeLayout relativeLayout_payment_gateway;

	/**
	 * Stores the back-stack ids under "previousFragmentId" and the payload under
	 * "parcelableFragmentItem" in the fragment arguments.
	 */
	public static PaymentDetailsFragment newInstance(ArrayList<Integer> previousFragmentIds, Parcelable parcelableFragmentItem) {
		PaymentDetailsFragment fragment = new PaymentDetailsFragment();
		Bundle args = new Bundle();
		args.putIntegerArrayList("previousFragmentId", previousFragmentIds);
		args.putParcelable("parcelableFragmentItem", parcelableFragmentItem);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// discountFee is static, so a value left by an earlier instance is cleared before this one
		// starts computing its own.
		discountFee = null;

		appManager = new AppManager(getActivity());

		// After these branches paymentDetailsData is set and parcelable points at it, whichever
		// wrapper arrived. A payload of any other type leaves paymentDetailsData null, and the
		// dereference below then fails.
		if (parcelable instanceof PaymentDetailsData) {
			paymentDetailsData = (PaymentDetailsData) this.parcelable;

		} else if (parcelable instanceof CashOnDeliveryData) {
			cashOnDeliveryData = (CashOnDeliveryData) this.parcelable;
			paymentDetailsData = cashOnDeliveryData.getPaymentDetailsData();
			parcelable = paymentDetailsData;

		} else if (parcelable instanceof BkashPaymentData) {
			bkashPaymentData = (BkashPaymentData) this.parcelable;
			paymentDetailsData = bkashPaymentData.getPaymentDetailsData();
			parcelable = paymentDetailsData;
		} else if (parcelable instanceof SSLPaymentData) {
			sslPaymentData = (SSLPaymentData) this.parcelable;

			paymentDetailsData = sslPaymentData.getPaymentDetailsData();
			parcelable = paymentDetailsData;

		}

		// Both dialogs must exist before getDiscountPrice runs, because it writes the progress
		// message and shows the progress dialog. The coupon dialog also supplies buttons that get
		// listeners later.
		createDialogView();
		createProgressDialogView();

		// A discount request is sent only when the discount flag is on and the local discount
		// (coupon or per-cabin) is above zero.
		if (appManager.getDiscount()) {
			if (getDiscountAmount() > 0.0f) {
				getDiscountPrice(paymentDetailsData.getMobileNumber(), getDiscountAmount());

			}
		}

		calendarData = paymentDetailsData.getSeatLayoutData().getBookTicketData().getCalendarData();

		// GregorianCalendar takes the month as stored in calendarData, where 0 is January.
		calendar = new GregorianCalendar(calendarData.getYear(), calendarData.getMonth(), calendarData.getDay());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is reused when it already exists, so inflation and the gateway-layout lookup
		// happen once per fragment instance.
		if (this.rootView == null) {
			this.rootView = inflater.inflate(R.layout.fragment_payment_details, container, false);
			//set up view for online payment Bkash.
			relativeLayout_payment_gateway = rootView.findViewById(R.id.relativeLayout_payment_gateway);
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	void initializeEditTextComponents() {
		mCouponCodeEditText = this.rootView.findViewById(R.id.fragment_payment_details_coupon_code_et);

		// Coupon state lives in static Constant fields, so a coupon applied earlier shows here
		// again and stays locked.
		if (Constant.KEY_IS_COUPON_APPLIED) {
			mCouponCodeEditText.setText(Constant.KEY_APPLIED_COUPON_CODE);
			mCouponCodeEditText.setEnabled(false);
		}
	}

	@Override
	void initializeButtonComponents() {
		cashOnDeliveryButton = this.rootView.findViewById(R.id.cash_on_delivery_button);
		mobileBankingButton = this.rootView.findViewById(R.id.mobile_banking_button);
		creditOrDebitCardButton = this.rootView.findViewById(R.id.credit_or_debit_card_button);
		internetBankingButton = this.rootView.findViewById(R.id.internet_banking_button);

		// Preselects the button that matches the wrapper onCreate received. A bKash payload also
		// shows the gateway layout, found in onCreateView.
		if (cashOnDeliveryData != null) {
			cashOnDeliveryButton.setSelected(true);
		} else if (bkashPaymentData !=null) {
			mobileBankingButton.setSelected(true);
			relativeLayout_payment_gateway.setVisibility(View.VISIBLE);
		}

		continueButton = this.rootView.findViewById(R.id.continue_button);
		mCouponApplyButton = this.rootView.findViewById(R.id.fragment_payment_details_coupon_apply_bt);

		if (Constant.KEY_IS_COUPON_APPLIED) {
			mCouponApplyButton.setEnabled(false);
		}
	}

	@Override
	void initializeTextViewComponents() {
		fullNameTextView = findViewById(R.id.full_name_text_view);
		fullNameTextView.setText(getUserFullName());

		journeyTimeTextView = findViewById(R.id.journey_time_text_view);
		// The boarding point's time is formatted through appManager; the date line below is HTML
		// and is rendered by getJourneyDate.
		journeyTimeTextView.setText(appManager.getTime(paymentDetailsData.getSeatLayoutData().getSelectedBoardingPoint().getLocationTime()));

		journeyDateTextView = findViewById(R.id.journey_date_text_view);
		journeyDateTextView.setText(getJourneyDate());

		busOperatorNameTextView = findViewById(R.id.bus_operator_name_text_view);
		busOperatorNameTextView.setText(paymentDetailsData.getSeatLayoutData().getBusType());

		journeyRouteTextView = findViewById(R.id.journey_route_text_view);
		journeyRouteTextView.setText(getJourneyRoute());

		boardingPointTextView = findViewById(R.id.boarding_point_text_view);
		boardingPointTextView.setText(paymentDetailsData.getSeatLayoutData().getSelectedBoardingPoint().getLocationName());

		ticketFareTextView = findViewById(R.id.ticket_fare_text_view);
		// Each amount is formatted once and kept in its field, so calculateTotalFee below adds
		// exactly the strings shown on screen.
		ticketFare=getPriceFormat(getTicketFare());
		ticketFareTextView.setText(getLeadingSpace(ticketFare));

		rennevioFeeTextView = findViewById(R.id.rennevio_fee_text_view);
		rennevioFee=getPriceFormat(calculateRennevioFee());
		rennevioFeeTextView.setText(getLeadingSpace(rennevioFee));

		cashOnDeliveryFeeTextView = findViewById(R.id.cash_on_delivery_fee_text_view);
		// Defaults to "0.00" and is replaced only when the payload came wrapped in
		// cash-on-delivery data.
		cashOnDeliveryFee=getPriceFormat(0.0f);
		if (cashOnDeliveryData != null) {
			cashOnDeliveryFee=getPriceFormat(cashOnDeliveryData.getCashOnDeliveryFee()) ;
		}

		cashOnDeliveryFeeTextView.setText(getLeadingSpace(cashOnDeliveryFee));

		paymentGatewayFeeTextView = findViewById(R.id.payment_gateway_fee_text_view);

		paymentGateWayFee=getPriceFormat(0.0f);
		if (bkashPaymentData != null) {

			// The gateway fee is based on fare plus service fee minus discount. Example: 500 + 40
			// - 50 = 490, which getBKashFee then grosses up.
			paymentGateWayFee = getPriceFormat(getBKashFee(getTicketFare()+calculateRennevioFee()-getDiscountAmount()));

		}

		paymentGatewayFeeTextView.setText(getLeadingSpace(paymentGateWayFee));

		discountTextView = findViewById(R.id.discount_text_view);
		// Sets the static discountFee that stateChange later reformats and that
		// resetPaymentDetails(false) reuses unchanged.
		discountFee = getPriceFormat(getDiscountAmount());
		discountTextView.setText(getLeadingSpace(discountFee));
		totalPaymentTextView = findViewById(R.id.total_payment_text_view);
		// All five fields are set above, so the total is the sum of the displayed strings.
		// Example: 500.00 + 40.00 + 0.00 + 11.00 - 50.00 gives "501.00".
		totalPayment = getPriceFormat(calculateTotalFee(ticketFare, rennevioFee, cashOnDeliveryFee, paymentGateWayFee, discountFee));
		totalPaymentTextView.setText(getLeadingSpace(totalPayment));

		tvDiscountMessage = findViewById(R.id.tvDiscountMessage);
		tvDiscountMessage.setVisibility(View.GONE);

	}

	/**
	 * Pads amounts so they line up right after the taka sign. Strings of length 4 to 8 get 9, 7,
	 * 5, 3 or 1 spaces; other lengths get 12 minus the length, and none once that is zero or less.
	 */
	private String getLeadingSpace(String string) {
		int count = 12 - string.length();

		// Example: "500.00" has length 6, so count is 5 and the result is the sign, five spaces,
		// then "500.00".
		if (string.length() == 8) {
			count = 1;
		} else if (string.length() == 7) {
			count = 3;
		} else if (string.length() == 6) {
			count = 5;
		} else if (string.length() == 5) {
			count = 7;
		} else if (string.length() == 4) {
			count = 9;
		}

		String space = "";

		for (int i = 1; i <= count; i++) {
			space = space + " ";
		}

		string = "৳" + space + string;
		return string;
	}

	// Gateway fee grossed up so that the amount left after the gateway's percentage still covers tableCharge
	private float getBKashFee(float tableCharge) {

		// appManager.getBKashFee() is divided by 100 as a percentage. Example with 490 and a rate
		// of 2.0: 490 / 0.98 = 500, ceil gives 500, minus 490 is 10, and the outer ceil keeps 10.
		float bKashFee=(float) Math.ceil(Math.ceil((tableCharge/(1-((appManager.getBKashFee()/100)))))-tableCharge);
		return bKashFee;
	}


	/**
	 * Returns an unrounded float; every caller passes it through getPriceFormat before showing it.
	 */
	private float calculateTotalFee(String ticketFare, String rennevioFee, String cashOnDeliveryFee, String bKashFee, String discountFee) {

		// Each argument must be a price string that Float.parseFloat accepts. getPriceFormat always
		// writes a dot as the decimal separator. Example: "500.00"
		// + "0.00" + "21.00" + "20.00" - "50.00" = 491.
		float total = Float.parseFloat(ticketFare) + Float.parseFloat(cashOnDeliveryFee) + Float.parseFloat(bKashFee) + Float.parseFloat(rennevioFee) - Float.parseFloat(discountFee);


		return total;
	}

	private float calculateRennevioFee() {

		// The service fee is charged per seat. Example: a per-seat fee of 20 with 3 selected seats
		// gives 60.
		return appManager.getRennevioFee() * paymentDetailsData.getSeatLayoutData().getSelectedSeat().size();

	}

	private String getUserAge() {
		return paymentDetailsData.getAge().get(0) + " Years";
	}

	private String getJourneyRoute() {
		return paymentDetailsData.getSeatLayoutData().getBookTicketData().getFromCity() + " to " + paymentDetailsData.getSeatLayoutData().getBookTicketData().getToCity();
	}

	private Spanned getJourneyDate() {
		String journeyDate = appManager.getHTMLFormatDate(paymentDetailsData.getSeatLayoutData().getBookTicketData().getCalendarData(), calendar);
		return Html.fromHtml(journeyDate);
	}

	/**
	 * Every element of the selected-seat list must be a SeatNumberData, because each one is cast
	 * to read its fare. Example: seats of 450 and 500 sum to 950. An empty list gives 0.
	 */
	private float getTicketFare() {
		List<Parcelable> selectedSeatList = paymentDetailsData.getSeatLayoutData().getSelectedSeat();
		float ticketFare = 0f;

		for (int i = 0; i < selectedSeatList.size(); i++) {
			ticketFare = ticketFare + ((SeatNumberData) selectedSeatList.get(i)).getSeatFare();
		}

		return ticketFare;
	}

	/**
	 * An applied coupon's discount replaces the per-cabin discount entirely; the two are never
	 * added together.
	 */
	private float getDiscountAmount() {
		if (Constant.KEY_IS_COUPON_APPLIED) {
			return Constant.KEY_COUPON_DISCOUNT;
		} else {
			List<Parcelable> selectedSeatList = paymentDetailsData.getSeatLayoutData().getSelectedSeat();
			Map<String, String> discountAmount = Constant.KEY_DISCOUNT;
			float discountAmountValue = 0f;

			// When the discount map is non-empty, every selected seat's cabin short name must be a
			// key, since Float.parseFloat throws on the null a missing key returns. Example: two
			// seats whose cabin maps to "25" give 50.
			if (discountAmount.size() != 0) {
				for (int i = 0; i < selectedSeatList.size(); i++) {
					discountAmountValue = discountAmountValue + Float.parseFloat(discountAmount.get(((SeatNumberData) selectedSeatList.get(i)).getCabinShortName()));
				}
			}

			return discountAmountValue;
		}
	}

	/**
	 * Recomputes and redraws every amount after a coupon or discount response. discountFee is
	 * recomputed only when isFromCoupon is true; otherwise the server discount stored by
	 * getDiscountPrice is kept.
	 */
	private void resetPaymentDetails(boolean isFromCoupon) {
		ticketFare = getPriceFormat(getTicketFare());
		ticketFareTextView.setText(getLeadingSpace(ticketFare));

		rennevioFee = getPriceFormat(calculateRennevioFee());
		rennevioFeeTextView.setText(getLeadingSpace(rennevioFee));

		cashOnDeliveryFee = getPriceFormat(0.0f);

		// The cash-on-delivery fee counts only when its button is selected and the fragment
		// received cash-on-delivery data.
		if (cashOnDeliveryButton.isSelected() && cashOnDeliveryData != null) {
			cashOnDeliveryFee = getPriceFormat(cashOnDeliveryData.getCashOnDeliveryFee());
		}

		cashOnDeliveryFeeTextView.setText(getLeadingSpace(cashOnDeliveryFee));

		paymentGateWayFee=getPriceFormat(0.0f);
		// The gateway fee follows the mobile-banking button's selection state, not whether
		// bkashPaymentData exists.
		if (mobileBankingButton.isSelected()) {
			paymentGateWayFee = getPriceFormat((getBKashFee(getTicketFare()+calculateRennevioFee()-getDiscountAmount())));

		}
		paymentGatewayFeeTextView.setText(getLeadingSpace(paymentGateWayFee));

		if (isFromCoupon) {
			discountFee = getPriceFormat(getDiscountAmount());
		}
		// Without a coupon, discountFee keeps the server's String.valueOf form, for example
		// "50.0", which parses the same way in calculateTotalFee.
		discountTextView.setText(getLeadingSpace(discountFee));

		totalPayment = getPriceFormat(calculateTotalFee(ticketFare, rennevioFee, cashOnDeliveryFee, paymentGateWayFee, discountFee));
		totalPaymentTextView.setText(getLeadingSpace(totalPayment));
	}

	@Override
	void initializeOnclickListener() {
		cashOnDeliveryButton.setOnClickListener(this);
		creditOrDebitCardButton.setOnClickListener(this);
		internetBankingButton.setOnClickListener(this);
		continueButton.setOnClickListener(this);
		mCouponApplyButton.setOnClickListener(this);
		mobileBankingButton.setOnClickListener(this);
		// These three buttons belong to the coupon dialog layout. createDialogView runs in
		// onCreate, so they exist before this runs.
		tryAgainButton.setOnClickListener(this);
		backButtonOverride.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	void removeOnclickListener() {
		cashOnDeliveryButton.setOnClickListener(null);
		creditOrDebitCardButton.setOnClickListener(null);
		internetBankingButton.setOnClickListener(null);
		continueButton.setOnClickListener(null);
		mCouponApplyButton.setOnClickListener(null);
		mobileBankingButton.setOnClickListener(null);
		tryAgainButton.setOnClickListener(null);
		backButtonOverride.setOnClickListener(null);
		cancelButton.setOnClickListener(null);
	}

	@Override
	void initializeOtherViewComponents() {

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		// The soft keyboard is hidden on every click, including taps on dialog buttons.
		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

		// Each navigation appends this id to previousFragmentIds before changing fragment, so the
		// next screen can return here.
		Integer previousFragmentId = PAYMENT_DETAILS_FRAGMENT_ID;

		switch (view.getId()) {
			case R.id.mobile_banking_button:
				relativeLayout_payment_gateway.setVisibility(View.VISIBLE);
				// A fresh BkashPaymentData is created on each tap; its fee is based on fare plus
				// service fee minus discount.
				bkashPaymentData = new BkashPaymentData();
				if (appManager.getDiscount()) {
					if (Constant.N_TH_ORDER<=0 && Constant.N_TH_ORDER >=4){
						float bKashFee = getBKashFee(getTicketFare()+calculateRennevioFee()-getDiscountAmount());
						bkashPaymentData.setbKashFee(bKashFee);
						// BKASH_FEE is parsed from paymentGateWayFee as it stands when the click
						// arrives. stateChange then overwrites it with the recomputed value.
						BKASH_FEE=Float.parseFloat(paymentGateWayFee);

					}else  {
						// This branch subtracts the parsed discountFee string, which holds the
						// server discount or the coupon discount, rather than calling
						// getDiscountAmount.
						float bKashFee = getBKashFee(getTicketFare()+calculateRennevioFee()-Float.parseFloat(discountFee));
						bkashPaymentData.setbKashFee(bKashFee);
						BKASH_FEE = Float.parseFloat(paymentGateWayFee);
						Log.i(TAG, "Normal BKASH: " + BKASH_FEE);

					}

				} else {
					float bKashFee = getBKashFee(getTicketFare()+calculateRennevioFee()-getDiscountAmount());
					bkashPaymentData.setbKashFee(bKashFee);
					BKASH_FEE=Float.parseFloat(paymentGateWayFee);
				}

				// The wrapper carries the same PaymentDetailsData instance, and continue_button
				// later passes it on to the ticket details screen.
				bkashPaymentData.setPaymentDetailsData(paymentDetailsData);
				stateChange(R.id.mobile_banking_button);

				break;
			case R.id.credit_or_debit_card_button:
				// Card and internet banking navigate at once, with no selection state and no fee
				// recalculation here.
				relativeLayout_payment_gateway.setVisibility(View.GONE);
				previousFragmentIds.add(previousFragmentId);
				onFragmentChangeCallListener.fragmentChange(CARD_DETAILS_FRAGMENT_ID, paymentDetailsData, previousFragmentIds);
				break;
			case R.id.internet_banking_button:
				relativeLayout_payment_gateway.setVisibility(View.GONE);
				previousFragmentIds.add(previousFragmentId);
				onFragmentChangeCallListener.fragmentChange(INTERNET_BANKING_DETAILS_FRAGMENT_ID, paymentDetailsData, previousFragmentIds);
				break;

			case R.id.cash_on_delivery_button:
				relativeLayout_payment_gateway.setVisibility(View.GONE);
				stateChange(R.id.cash_on_delivery_button);
				previousFragmentIds.add(previousFragmentId);
				// The cash-on-delivery screen receives a new wrapper around the current details.
				CashOnDeliveryData cashOnDeliveryDataItem = new CashOnDeliveryData();
				cashOnDeliveryDataItem.setPaymentDetailsData(paymentDetailsData);
				stateChange(R.id.cash_on_delivery_button);

				onFragmentChangeCallListener.fragmentChange(PAYMENT_DETAILS_COD_FRAGMENT_ID, cashOnDeliveryDataItem, previousFragmentIds);
				break;
			case R.id.continue_button:
				// Continue only proceeds for cash on delivery or mobile banking, the two methods
				// that keep a selected state on this screen.
				if (!cashOnDeliveryButton.isSelected() && !mobileBankingButton.isSelected()) {
					makeAToast("You must have to select a payment method", Toast.LENGTH_SHORT);
				} else {
					if (cashOnDeliveryButton.isSelected()) {

						previousFragmentIds.add(previousFragmentId);


						onFragmentChangeCallListener.fragmentChange(TICKET_DETAILS_FRAGMENT_ID, cashOnDeliveryData , previousFragmentIds);
					} else if (mobileBankingButton.isSelected()) {

						previousFragmentIds.add(previousFragmentId);
						onFragmentChangeCallListener.fragmentChange(TICKET_DETAILS_FRAGMENT_ID,bkashPaymentData, previousFragmentIds);


					}
				}

				break;
			case R.id.fragment_payment_details_coupon_apply_bt:
			// Retry in the coupon dialog takes the same path as Apply: close the dialog if it is
			// open, validate, then verify again.
			case R.id.retry_button:
				if (couponVerificationMessage.isShowing()) {
					couponVerificationMessage.cancel();
				}
				if (isZeroLengthText(mCouponCodeEditText)) {
					makeAToast("Fill up all the coupon code field", Toast.LENGTH_SHORT);
				} else {
					// This code, in any letter case, shows the success toast without a server call
					// and changes no amounts or coupon state.
					if (getText(mCouponCodeEditText).equalsIgnoreCase("CB2016")) {
						makeAToast("Coupon Applied.", Toast.LENGTH_LONG);
					} else {
						couponVerificationCall();
					}
				}

				break;
			case R.id.cancel_button:
			case R.id.back_button_override:
				// The dialog is built non-cancelable, so these buttons and onBackPressed are the
				// ways to close it.
				couponVerificationMessage.cancel();
				break;

		}
	}

	/**
	 * Recomputes every amount for the chosen method and flips the selection between mobile banking
	 * and cash on delivery. It resets both method fees to "0.00" first so only the chosen one
	 * counts.
	 */
	private void stateChange(int viewId) {
		String total;

		ticketFare = getPriceFormat(getTicketFare());
		rennevioFee = getPriceFormat(calculateRennevioFee());

		// With the discount flag on, the existing discountFee is reformatted, not recomputed. It
		// must hold a parseable number, which initializeTextViewComponents ensures. Example:
		// "50.0" becomes "50.00".
		if (appManager.getDiscount()) {
			discountFee = getPriceFormat(Float.parseFloat(discountFee));

		} else
			discountFee = getPriceFormat(getDiscountAmount());

		cashOnDeliveryFee = getPriceFormat(0.0f);
		paymentGateWayFee = getPriceFormat(0.0f);

		switch (viewId) {
			case R.id.mobile_banking_button:
				// With no bkashPaymentData the gateway fee stays "0.00", but the button is still
				// selected and the layout shown.
				if (bkashPaymentData != null) {
					if (appManager.getDiscount()) {
						if (Constant.N_TH_ORDER<=0 && Constant.N_TH_ORDER >=4){
							paymentGateWayFee = getPriceFormat((getBKashFee(getTicketFare()+calculateRennevioFee()-getDiscountAmount())));


							BKASH_FEE=Float.parseFloat(paymentGateWayFee);



						}else  {
							paymentGateWayFee = getPriceFormat((getBKashFee(getTicketFare()+calculateRennevioFee()-Float.parseFloat(discountFee))));


							BKASH_FEE=Float.parseFloat(paymentGateWayFee);

							Log.i(TAG, "State Changed BKASH: " + BKASH_FEE);

						}

					} else {
						paymentGateWayFee = getPriceFormat((getBKashFee(getTicketFare()+calculateRennevioFee()-getDiscountAmount())));



						BKASH_FEE=Float.parseFloat(paymentGateWayFee);

					}



				}
				relativeLayout_payment_gateway.setVisibility(View.VISIBLE);
				mobileBankingButton.setSelected(true);
				cashOnDeliveryButton.setSelected(false);
				break;
			case R.id.cash_on_delivery_button:
				// The cash-on-delivery fee is added only when the payload arrived as
				// cash-on-delivery data; otherwise it stays "0.00".
				if (cashOnDeliveryData != null) {
					cashOnDeliveryFee = getPriceFormat(cashOnDeliveryData.getCashOnDeliveryFee());
				}
				mobileBankingButton.setSelected(false);
				cashOnDeliveryButton.setSelected(true);
				break;
		}

		// The total goes into a local string, so the totalPayment field keeps its earlier value
		// after this method.
		total = getPriceFormat(calculateTotalFee(ticketFare, rennevioFee, cashOnDeliveryFee, paymentGateWayFee, discountFee));

		ticketFareTextView.setText(getLeadingSpace(ticketFare));
		rennevioFeeTextView.setText(getLeadingSpace(rennevioFee));
		paymentGatewayFeeTextView.setText(getLeadingSpace(paymentGateWayFee));
		cashOnDeliveryFeeTextView.setText(getLeadingSpace(cashOnDeliveryFee));
		discountTextView.setText(getLeadingSpace(discountFee));
		totalPaymentTextView.setText(getLeadingSpace(total));

	}

	/**
	 * Two decimals with a dot whatever the device locale, e.g. 19.5 becomes "19.50".
	 */
	private String getPriceFormat(float price) {
		return String.format(Locale.ENGLISH, "%.02f", price);
	}

	public String getUserFullName() {
		return paymentDetailsData.getFullName().get(0);
	}

	private void createDialogView() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		View convertView = View.inflate(getContext(), R.layout.coupon_verification_message, null);

		builder.setView(convertView);

		messageTextView = convertView.findViewById(R.id.message_text_view);
		messageTypeTextView = convertView.findViewById(R.id.message_type_text_view);

		discountAmountHolder = convertView.findViewById(R.id.discount_amount_holder);
		discountAmountTextView = convertView.findViewById(R.id.discount_amount_text_view);

		messageTypeImageView = convertView.findViewById(R.id.message_type_image_view);
		backButtonOverride = convertView.findViewById(R.id.back_button_override);
		tryAgainButton = convertView.findViewById(R.id.retry_button);
		cancelButton=convertView.findViewById(R.id.cancel_button);

		// The dialog is not cancelable, so closing it goes through the back and cancel buttons, or
		// through onBackPressed.
		builder.setCancelable(false);

		this.couponVerificationMessage = builder.create();
	}

	@Override
	public void onBackPressed() {
		// An open coupon dialog takes the back press first; only when it is closed does the press
		// reach the base fragment.
		if (couponVerificationMessage.isShowing()) {
			couponVerificationMessage.cancel();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Posts the coupon code with the trip and booking details. The response either locks in the
	 * coupon and recalculates, or shows the errors in the shared dialog.
	 */
	private void couponVerificationCall() {
		if (isZeroLengthText(mCouponCodeEditText)) {
			makeAToast("Fill up all the coupon code field", Toast.LENGTH_SHORT);
		} else {
			String url = API.COUPON_VERIFICATION_API_URL;

			HashMap<String, String> params = new HashMap<>();

			params.put("android_device_id", appManager.getDeviceId());
			params.put("android_app_version", appManager.getAppVersion());
			params.put("coupon_code", getText(mCouponCodeEditText));
			// The mobile number is sent with a leading "0" added to the stored value.
			params.put("mobile_number", "0" + paymentDetailsData.getMobileNumber());
			// The fare is truncated to an integer. Example: 950.75 is sent as "950".
			params.put("amount", "" + (int) getTicketFare());
			params.put("trip_id", paymentDetailsData.getSeatLayoutData().getTripId());
			params.put("total_ticket", "" + paymentDetailsData.getSeatLayoutData().getSelectedSeat().size());

			Log.d(TAG, "URL:" + url);
			Log.d(TAG, "PARAMS:" + params.toString());

			couponVerificationMessageObjectRequest = new ObjectRequest<>(Request.Method.POST, url, params, new Response.Listener<CouponVerificationMessage>() {
				@Override
				public void onResponse(CouponVerificationMessage response) {
					progressBarDialog.cancel();

					// A non-null data block means the coupon was accepted; otherwise the error
					// messages are joined one per line.
					if (response.getData() != null) {
						discountAmountHolder.setVisibility(View.VISIBLE);
						tryAgainButton.setVisibility(View.GONE);

						messageTypeImageView.setImageResource(R.mipmap.ic_done_amber_48dp);
						messageTypeTextView.setText("SUCCESS");

						discountAmountTextView.setText(response.getData().getDiscount());

						messageTextView.setText(Html.fromHtml(response.getData().getMessage()));

						couponVerificationMessage.show();

						// Coupon state is written to static Constant fields, so it survives this
						// fragment; getDiscountAmount reads it from here on.
						Constant.KEY_IS_COUPON_APPLIED = true;
						// The discount string from the response must parse as a float, or
						// Float.parseFloat throws here.
						Constant.KEY_COUPON_DISCOUNT = Float.parseFloat(response.getData().getDiscount());
						Constant.KEY_APPLIED_COUPON_CODE = getText(mCouponCodeEditText);
						mCouponCodeEditText.setEnabled(false);
						mCouponApplyButton.setEnabled(false);

						// Passing true makes resetPaymentDetails take discountFee from the coupon
						// discount.
						resetPaymentDetails(true);
					} else {
						discountAmountHolder.setVisibility(View.GONE);
						tryAgainButton.setVisibility(View.VISIBLE);

						messageTypeImageView.setImageResource(R.mipmap.ic_warning_amber_48dp);
						messageTypeTextView.setText("ERROR");

						String message = "";

						for (String error : response.getError().getMessages()) {
							message += error + "\n";
						}

						messageTextView.setText(message);

						couponVerificationMessage.show();
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					try {
						// With no network response this line throws, which is what sends control
						// into the retry path.
						Log.e(TAG, Integer.toString(error.networkResponse.statusCode));
					} catch (Exception e) {

						// No network response: resend up to two times before reporting the failure
						if (timeoutCounter != 2) {
							timeoutCounter = timeoutCounter + 1;
							appController.addToRequestQueue(couponVerificationMessageObjectRequest);
							return;
						} else {
							timeoutCounter = 0;
						}

					}

					progressBarDialog.cancel();

					String message;

					try {
						Gson gson = new GsonBuilder().create();

						// The error body is read as UTF-8 JSON in the BkashVerificationMessage
						// shape. A missing response, bad JSON or no error list all lead to the
						// generic message below.
						BkashVerificationMessage bkashVerificationMessage = gson.fromJson(new String(error.networkResponse.data, "UTF-8"), BkashVerificationMessage.class);

						message = "";

						for (String msg : bkashVerificationMessage.getError().getMessages()) {
							message += msg + "\n";
						}
					} catch (Exception e) {
						message = "Something went wrong.Please Check your Internet Connection";
					}

					messageTypeImageView.setImageResource(R.mipmap.ic_warning_amber_48dp);
					messageTypeTextView.setText("ERROR");

					messageTextView.setText(message);

					// The discount row is hidden and Retry shown, so the user can resend from the
					// dialog.
					discountAmountHolder.setVisibility(View.GONE);

					tryAgainButton.setVisibility(View.VISIBLE);

					couponVerificationMessage.show();
				}
			}, CouponVerificationMessage.class);

			progressBarDialog.show();

			appController.addToRequestQueue(couponVerificationMessageObjectRequest);
		}
	}

	private TextView tvDiscountMessage;

	@Override
	public void onResume() {
		super.onResume();
		// Re-checked on every resume, so availability follows the current time and stored
		// settings.
		updatePaymentMethodsButton();

	}

	private void updatePaymentMethodsButton() {
		Calendar now = Calendar.getInstance();
		Log.d("Recent Search", "Current time => " + now.getTime());

		// This local calendar shadows the field. If parsing fails it keeps the current time, so
		// the difference is about zero hours.
		Calendar calendar = Calendar.getInstance();
		String departureTime = paymentDetailsData.getSeatLayoutData().getSelectedBoardingPoint().getLocationDate() + " " + paymentDetailsData.getSeatLayoutData().getSelectedBoardingPoint().getLocationTime();
		// Departure is parsed as "yyyy-MM-dd HH:mm:ss" from the boarding point's date and time, in
		// the device's default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			calendar.setTime(dateFormat.parse(departureTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Log.d("Recent Search", "Received time => " + calendar.getTime());

		long diff = calendar.getTimeInMillis() - now.getTimeInMillis();

		// Milliseconds become seconds, then whole hours, and integer division truncates toward
		// zero. Example: 90 minutes left gives 1, and a past departure gives a negative count.
		diff = diff / 1000;

		int diffHour = (int) (diff / 3600);

		PaymentMethodDataSource paymentMethodDataSource = new PaymentMethodDataSource(getContext());
		// The data source is opened only for these four lookups and closed right after. Each
		// lookup is used below without a null check, so all four names must exist.
		paymentMethodDataSource.open();

		PaymentMethodDataItem cashOnDelivery = paymentMethodDataSource.getPaymentMethodDataItem("Cash On Delivery");
		PaymentMethodDataItem mobileBanking = paymentMethodDataSource.getPaymentMethodDataItem("Mobile Banking");
		PaymentMethodDataItem creditOrDebitCard = paymentMethodDataSource.getPaymentMethodDataItem("Credit Or Debit Card");
		PaymentMethodDataItem internetBanking = paymentMethodDataSource.getPaymentMethodDataItem("Internet Banking");
		paymentMethodDataSource.close();

		Log.d("Recent Search", "CONST_CASH_ON_DELIVERY_NAME => " + diffHour + " => " + cashOnDelivery.getPaymentMethodHours() + " => " + cashOnDelivery.isPaymentMethodIsActive());
		Log.d("Recent Search", "CONST_MOBILE_BANKING_NAME => " + diffHour + " => " + mobileBanking.getPaymentMethodHours() + " => " + mobileBanking.isPaymentMethodIsActive());
		Log.d("Recent Search", "CONST_CREDIT_OR_DEBIT_CARD_NAME => " + diffHour + " => " + creditOrDebitCard.getPaymentMethodHours() + " => " + creditOrDebitCard.isPaymentMethodIsActive());
		Log.d("Recent Search", "CONST_INTERNET_BANKING_NAME => " + diffHour + " => " + internetBanking.getPaymentMethodHours() + " => " + internetBanking.isPaymentMethodIsActive());

		// A method is enabled when its minimum hours before departure are met and it is marked
		// active. Example: 30 hours left and a minimum of 24 enables an active method.
		cashOnDeliveryButton.setEnabled((diffHour >= cashOnDelivery.getPaymentMethodHours()) && cashOnDelivery.isPaymentMethodIsActive());
		// Mobile banking is also enabled when either bKash online or offline is turned on,
		// whatever the hours or stored state.
		mobileBankingButton.setEnabled(((diffHour >= mobileBanking.getPaymentMethodHours()) && mobileBanking.isPaymentMethodIsActive()) || appManager.isBkashOfflineEnabled() || appManager.isBkashOnlineEnabled());
		creditOrDebitCardButton.setEnabled((diffHour >= creditOrDebitCard.getPaymentMethodHours()) && creditOrDebitCard.isPaymentMethodIsActive());
		internetBankingButton.setEnabled((diffHour >= internetBanking.getPaymentMethodHours()) && internetBanking.isPaymentMethodIsActive());
	}

	/**
	 * Static and shared by all instances. onCreate clears it, and initializeTextViewComponents,
	 * the discount response and coupon recalculation write it.
	 */
	public static String discountFee;

	public void getDiscountPrice(String mobileNumber, final Float amount) {
		List<Parcelable> selectedSeatList = paymentDetailsData.getSeatLayoutData().getSelectedSeat();

		String url = API.DISCOUNT_API_URL;

		HashMap<String, String>
				params = new
				HashMap<>();

		params.put("android_device_id", appManager.getDeviceId());
		params.put("android_app_version", appManager.getAppVersion());
		params.put("mobile_number", mobileNumber);
		// The locally computed discount amount is sent as a float string, for example "50.0",
		// together with the ticket count.
		params.put("rennevio_discount", "" + amount);
		params.put("tickets", selectedSeatList.size() + "");

		Log.d(TAG, "URL:" + url);
		Log.d(TAG, "PARAMS:" + params.toString());

		discountObjectRequest = new

				ObjectRequest<>
				(Request.Method.POST, url, params, new

						Response.Listener<Discount>
								() {
					@Override
					public void onResponse(Discount response) {

						// The server's discount replaces discountFee in String.valueOf form.
						// resetPaymentDetails(false) below keeps this value, and the next
						// stateChange reformats it to two decimals.
						discountFee = String.valueOf(response.getData().getRennevioDiscount());

						progressBarDialog.

								dismiss();

						// N_TH_ORDER is stored globally; the mobile-banking fee branches in
						// onClick and stateChange read it.
						Constant.N_TH_ORDER =response.getData().getNthOrder();

						// isDiscountable becomes true for a positive discount, but an order count
						// above 3 forces it false and hides the discount message.
						if (response.getData().getRennevioDiscount() > 0) Constant.isDiscountable = true;

						if (response.getData().getNthOrder() > 3) {
							Constant.isDiscountable = false;

							tvDiscountMessage.setVisibility(View.GONE);

						}

						else {
							tvDiscountMessage.setVisibility(View.VISIBLE);

						}

						// false keeps the server discount just stored instead of recomputing it
						// locally.
						resetPaymentDetails(false);

					}
				}, new

						Response.ErrorListener
								() {
					@Override
					public void onErrorResponse(VolleyError error) {

						progressBarDialog.

								dismiss();

						// On failure the discount and amounts stay as they were, and only a toast
						// is shown.
						Toast. makeText (getActivity(), "Something went wrong about discount.", Toast.LENGTH_SHORT).show();

					}
				}

						,
						Discount.class
				);

		// progressBarMessageTextView and progressBarDialog come from createProgressDialogView,
		// which onCreate calls before this method.
		progressBarMessageTextView.setText("Getting discount price...");

		progressBarDialog.show();

		appController.addToRequestQueue(discountObjectRequest);

	}

}
