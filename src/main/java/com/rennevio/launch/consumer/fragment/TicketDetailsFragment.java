/*
 * Shows the summary of a launch ticket booking that is about to be made, then submits it and
 * follows it through payment. onCreate takes the inherited parcelable and unpacks it. It can be
 * cash-on-delivery, bKash or SSL payment data, and each leads on to PaymentDetailsData,
 * SeatLayoutData and BookTicketData. The view hooks read those fields to fill in the route, date,
 * seats, reporting time and a computed total. The confirm button, optionally after a bKash
 * online/offline choice dialog, posts the booking and builds a TicketSuccessItem. That item either
 * goes straight to the success fragment or goes to PaymentActivity, whose result triggers an
 * order-confirmation request before the success fragment is shown.
 */
package com.rennevio.launch.consumer.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rennevio.launch.consumer.R;
import com.rennevio.launch.consumer.activity.PaymentActivity;
import com.rennevio.launch.consumer.api.data.item.confirm.OrderConfirmResponse;
import com.rennevio.launch.consumer.api.data.item.confirmticket.TicketConfirm;
import com.rennevio.launch.consumer.api.data.item.handshake.BkashUI;
import com.rennevio.launch.consumer.api.data.item.handshake.HandShake;
import com.rennevio.launch.consumer.api.data.item.user.UserStatus;
import com.rennevio.launch.consumer.application.AppController;
import com.rennevio.launch.consumer.fragment.item.BkashPaymentData;
import com.rennevio.launch.consumer.fragment.item.BookTicketData;
import com.rennevio.launch.consumer.fragment.item.CalendarData;
import com.rennevio.launch.consumer.fragment.item.CashOnDeliveryData;
import com.rennevio.launch.consumer.fragment.item.PaymentDetailsData;
import com.rennevio.launch.consumer.fragment.item.SSLPaymentData;
import com.rennevio.launch.consumer.fragment.item.SeatLayoutData;
import com.rennevio.launch.consumer.fragment.item.SeatNumberData;
import com.rennevio.launch.consumer.fragment.item.TicketSuccessItem;
import com.rennevio.launch.consumer.toolbox.ObjectRequest;
import com.rennevio.launch.consumer.toolbox.PostUrlBuilder;
import com.rennevio.launch.consumer.util.API;
import com.rennevio.launch.consumer.util.AppManager;
import com.rennevio.launch.consumer.util.Constant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.nightwhistler.htmlspanner.HtmlSpanner;

import static com.rennevio.launch.consumer.activity.listener.OnFragmentInteractionListener.MAIN_SEARCH_FRAGMENT_ID;
import static com.rennevio.launch.consumer.activity.listener.OnFragmentInteractionListener.TICKET_BUY_SUCCESS_FRAGMENT_ID;

/**
 * Ticket details Fragment is responsible for developing User Interface
 * to show Ticket Details to the user
 *
 * @see Fragment
 */
public class TicketDetailsFragment extends BaseFragment {

    private final static String TAG = "TicketDetailsFragment";
    private AppManager appManager;
    private BkashUI bkashUIData;
    private SeatLayoutData seatLayoutData;
    private PaymentDetailsData paymentDetailsData;
    private CashOnDeliveryData cashOnDeliveryData;
    private BkashPaymentData bkashPaymentData;
    private SSLPaymentData sslPaymentData;
    private BookTicketData bookTicketData;
    private Button confirmReservationButton;
    /**
     * Holds the instance most recently created by newInstance; each call replaces it.
     */
    static TicketDetailsFragment ticketDetailsFragment;
    /**
     * Journey date built in onCreate; it stays null when BookTicketData or its CalendarData is
     * missing.
     */
    private Calendar calendar;

    /**
     * A new instance of fragment TicketDetailsFragment.
     */
    public static TicketDetailsFragment newInstance(ArrayList<Integer> previousFragmentId, Parcelable parcelableFragmentItem) {
        Log.d(TAG, "newInstance(@FragmentId int previousFragmentId)");
        // The previous fragment ids and the payment parcelable travel in the arguments bundle, so
        // they survive the fragment being re-created.
        ticketDetailsFragment = new TicketDetailsFragment();
        Bundle args = new Bundle();
        args.putIntegerArrayList("previousFragmentId", previousFragmentId);
        args.putParcelable("parcelableFragmentItem", parcelableFragmentItem);
        ticketDetailsFragment.setArguments(args);
        return ticketDetailsFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Set only in the success callback of confirmReservation. onActivityResult and confirmPayment
     * read it, so they depend on a booking having succeeded first.
     */
    private TicketSuccessItem ticketSuccessItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate(@Nullable Bundle savedInstanceState)");
        super.onCreate(savedInstanceState);

        // Every later fee, date, version and device-id lookup goes through this AppManager, so it
        // must exist before the view hooks run.
        appManager = new AppManager(getActivity());
        if (appManager.getBkashUiResponse().equalsIgnoreCase("?")) {
            // no stored bKash UI response
        } else {

            // The parsed bKash texts are used only by openBkashMethodDialog, which skips them
            // while this stays null.
            bkashUIData = (new Gson().fromJson(appManager.getBkashUiResponse(), BkashUI.class));
        }
        // At most one of the three payment fields is set here and the others stay null. Later code
        // picks the fee, request parameters and order type by checking which one is non-null.
        if (parcelable instanceof CashOnDeliveryData) {//if payment method is cash on delivery
            cashOnDeliveryData = (CashOnDeliveryData) parcelable;
            paymentDetailsData = cashOnDeliveryData.getPaymentDetailsData();
            seatLayoutData = paymentDetailsData.getSeatLayoutData();
            bookTicketData = seatLayoutData.getBookTicketData();
        } else if (parcelable instanceof BkashPaymentData) {
            bkashPaymentData = (BkashPaymentData) parcelable;
            paymentDetailsData = bkashPaymentData.getPaymentDetailsData();
            seatLayoutData = paymentDetailsData.getSeatLayoutData();
            bookTicketData = seatLayoutData.getBookTicketData();
        } else if (parcelable instanceof SSLPaymentData) {
            sslPaymentData = (SSLPaymentData) parcelable;
            paymentDetailsData = sslPaymentData.getPaymentDetailsData();
            seatLayoutData = paymentDetailsData.getSeatLayoutData();
            bookTicketData = seatLayoutData.getBookTicketData();
        }
        if (bookTicketData != null) {
            if (bookTicketData.getCalendarData() != null) {
                // GregorianCalendar takes a zero-based month, so the CalendarData month is passed
                // through unchanged as that value.
                calendar = new GregorianCalendar(bookTicketData.getCalendarData().getYear(),
                        bookTicketData.getCalendarData().getMonth(),
                        bookTicketData.getCalendarData().getDay());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)");
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_ticket_details, container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    void initializeButtonComponents() {
        // This button is the only view wired to onClick, through initializeOnclickListener, and is
        // unhooked in removeOnclickListener.
        confirmReservationButton = findViewById(R.id.confirm_reservation_button);
    }

    @Override
    void initializeTextViewComponents() {
        ((TextView) findViewById(R.id.journey_route_text_view)).setText(getJourneyRoute());
        ((TextView) findViewById(R.id.journey_date_text_view)).setText(Html.fromHtml(appManager.getHTMLFormatDate(bookTicketData.getCalendarData(), calendar)));
        ((TextView) findViewById(R.id.bus_operator_name_text_view)).setText(paymentDetailsData.getSeatLayoutData().getOperatorName());
        ((TextView) findViewById(R.id.full_name_text_view)).setText(paymentDetailsData.getFullName().get(0));
        ((TextView) findViewById(R.id.seat_text_view)).setText(getSeats());
        // Each fee is first formatted to a two-decimal string and later parsed back in
        // calculateTotalFee, so the displayed total is a sum of already rounded values.
        TextView baseFareTextView = findViewById(R.id.base_fare_text_view);
        String ticketFare = getPriceFormat(getTicketFare());
        String rennevio_fee = getPriceFormat(calculateRennevioFee());
        String cashOnDeliveryFee = getPriceFormat(0.0f);
        // With the discount flag set, the static PaymentDetailsFragment.discountFee string is
        // used. Otherwise the coupon or per-cabin discount from getDiscountAmount is used.
        String discountFee = appManager.getDiscount()
                ? getPriceFormat(Float.parseFloat(PaymentDetailsFragment.discountFee))
                : getPriceFormat(getDiscountAmount());
        // Gets a value only in the branch matching the payment data present; the bKash and SSL
        // branches reuse the "0.00" cash fee.
        String totalFee = null;
        if (cashOnDeliveryData != null) {
            // Float.toString rather than getPriceFormat, so 50f becomes "50.0"; it still parses
            // back the same way.
            cashOnDeliveryFee = Float.toString(cashOnDeliveryData.getCashOnDeliveryFee());
            // Example: two seats at 500 give 1000.00, a per-seat fee of 10 gives 20.00, the cash
            // fee is 50.0 and the discount 0.00, so the total is 1070.00.
            totalFee = getPriceFormat(calculateTotalFee(ticketFare, rennevio_fee, cashOnDeliveryFee, "0", discountFee));
        }
        String gateWayFee = getPriceFormat(0.0f);
        if (bkashPaymentData != null) {
            // For bKash the cash fee stays "0.00" because cashOnDeliveryData is null on this path.
            gateWayFee = getPriceFormat(bkashPaymentData.getbKashFee());
            totalFee = getPriceFormat(calculateTotalFee(ticketFare, rennevio_fee, cashOnDeliveryFee, gateWayFee, discountFee));
        }
        if (sslPaymentData != null) {
            // getSSLGateWayFee returns 0, so for SSL the total is fare plus fee minus discount.
            gateWayFee = getPriceFormat(getSSLGateWayFee());
            totalFee = getPriceFormat(calculateTotalFee(ticketFare, rennevio_fee, cashOnDeliveryFee, gateWayFee, discountFee));
            totalFee = getPriceFormat(calculateTotalFee(ticketFare, rennevio_fee, cashOnDeliveryFee, gateWayFee, discountFee));
        }
        // The currency sign is prefixed to the formatted total.
        baseFareTextView.setText("৳ " + totalFee);

        ((TextView) findViewById(R.id.reporting_time_text_view)).setText(getReportingTime(seatLayoutData));
        ((TextView) findViewById(R.id.departure_time_text_view)).setText(appManager.getTime((seatLayoutData.getSelectedBoardingPoint().getLocationTime())));
        ((TextView) findViewById(R.id.boarding_point_text_view)).setText((seatLayoutData.getSelectedBoardingPoint().getLocationName()));
        ((TextView) findViewById(R.id.address_text_view)).setText(getAddress());
        ((TextView) findViewById(R.id.mobile_number_text_view)).setText(getContactNumber());
    }

    private String getPriceFormat(float fare) {
        // Locale.ENGLISH keeps a dot as the decimal separator, so Float.parseFloat in
        // calculateTotalFee can read the string back; 1070f gives "1070.00".
        return String.format(Locale.ENGLISH, "%.02f", fare);
    }

    private String getReportingTime(SeatLayoutData seatLayoutData) {
        // The location time must have three colon-separated numeric parts (hours, minutes,
        // seconds). Fewer parts throw ArrayIndexOutOfBoundsException, and non-digits throw
        // NumberFormatException.
        String[] depurtureTimePartArray = seatLayoutData.getSelectedBoardingPoint().getLocationTime().split(":");
        CalendarData calendarData = seatLayoutData.getBookTicketData().getCalendarData();
        Calendar reportingTimeCalendar = new GregorianCalendar(calendarData.getYear(), calendarData.getMonth(),
                calendarData.getDay(), Integer.parseInt(depurtureTimePartArray[0]), Integer.parseInt(depurtureTimePartArray[1]),
                Integer.parseInt(depurtureTimePartArray[2]));
        // Calendar arithmetic carries across midnight: 08:10:00 gives 07:50 AM, and 00:10:00 gives
        // 11:50 PM on the previous day, where only the time is printed.
        reportingTimeCalendar.add(Calendar.MINUTE, -20);
        // Twelve-hour clock with an AM/PM marker, using English marker text.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        return sdf.format(reportingTimeCalendar.getTime());
    }

    private String getJourneyRoute() {
        return bookTicketData.getFromCity() + " to " + bookTicketData.getToCity();
    }

    /**
     * Parses every argument with Float.parseFloat, so each must be a plain numeric string. The
     * discount is subtracted last, and the result goes negative if it exceeds the other parts.
     */
    private float calculateTotalFee(String ticketFare, String rennevioFee, String cDeliveryFee,
                                    String gateWayFee, String discountFee) {

        return Float.parseFloat(ticketFare) + Float.parseFloat(cDeliveryFee)
                + Float.parseFloat(gateWayFee) + Float.parseFloat(rennevioFee)
                - Float.parseFloat(discountFee);
    }

    private float calculateRennevioFee() {
        // A flat fee per selected seat: a fee of 15 with three seats gives 45.
        return appManager.getRennevioFee() * paymentDetailsData.getSeatLayoutData().getSelectedSeat().size();
    }

    /**
     * Zero for bKash and SSL, so the price in the success item adds the cash fee only for cash on
     * delivery.
     */
    private float getCashOnDeliveryFee() {
        if (cashOnDeliveryData != null) {
            return cashOnDeliveryData.getCashOnDeliveryFee();
        } else {
            return 0.0f;
        }
    }

    /**
     * Only the bKash fee comes from here; the SSL fee is added separately through
     * getSSLGateWayFee.
     */
    private float getPaymentGateWayFee() {
        if (bkashPaymentData != null) {
            return bkashPaymentData.getbKashFee();
        } else {
            return 0.0f;
        }
    }

    /**
     * Sums getSeatFare over the selected seats, each cast to SeatNumberData; an empty selection
     * gives 0.
     */
    private float getTicketFare() {
        float ticketFare = 0.0f;
        List<Parcelable> selectedSeat = paymentDetailsData.getSeatLayoutData().getSelectedSeat();
        for (int i = 0; i < selectedSeat.size(); i++) {
            ticketFare += ((SeatNumberData) selectedSeat.get(i)).getSeatFare();
        }
        return ticketFare;
    }

    /**
     * A coupon replaces the per-cabin discount entirely. Otherwise each seat adds the discount
     * mapped to its cabin short name. With {"S": "50"} and seats in cabins S, S and D, the result
     * is 100.
     */
    private float getDiscountAmount() {

        if (Constant.KEY_IS_COUPON_APPLIED) {
            return Constant.KEY_COUPON_DISCOUNT;
        } else {

            List<Parcelable> selectedSeat = paymentDetailsData.getSeatLayoutData().getSelectedSeat();
            float discountFee = 0.0f;
            Map<String, String> discounts = Constant.KEY_DISCOUNT;
            // An empty discount map skips the loop and returns 0; seats whose cabin has no entry
            // add nothing.
            if (discounts.size() != 0) {
                for (int i = 0; i < selectedSeat.size(); i++)
                    if (discounts.get(((SeatNumberData) selectedSeat.get(i)).getCabinShortName()) != null) {
                        discountFee += Float.parseFloat(discounts.get(((SeatNumberData) selectedSeat.get(i)).getCabinShortName()));
                    }
            }
            return discountFee;

        }
    }

    /**
     * Joins the seat numbers with ", " and no separator after the last one, giving "A1, A2, A3";
     * no seats gives an empty string.
     */
    private String getSeats() {
        StringBuilder seats = new StringBuilder();
        for (int i = 0; i < seatLayoutData.getSelectedSeat().size(); i++) {
            seats.append(((SeatNumberData) seatLayoutData.getSelectedSeat().get(i)).getSeatNumber());
            if (i != seatLayoutData.getSelectedSeat().size() - 1) {
                seats.append(", ");
            }
        }
        return seats.toString();
    }

    @Override
    void initializeOtherViewComponents() {
        // The progress dialog is created here, and confirmReservation and confirmPayment later set
        // its message and show it.
        createProgressDialogView();
    }

    @Override
    void initializeEditTextComponents() {
    }

    @Override
    void initializeOnclickListener() {
        // The fragment itself is the listener; onClick checks the view id to route the press.
        confirmReservationButton.setOnClickListener(this);
    }

    @Override
    void removeOnclickListener() {
        confirmReservationButton.setOnClickListener(null);
    }

    /**
     * The primary number is always trimmed. Only for cash on delivery is a full stop appended,
     * preceded by ", " and the alternate number when that number is not blank after trimming.
     */
    private String getContactNumber() {
        String mobile_number;
        mobile_number = paymentDetailsData.getMobileNumber().trim();
        if (cashOnDeliveryData != null) {
            mobile_number = mobile_number + ((cashOnDeliveryData.getAlternateContactNumber().trim())
                    .length() != 0 ? ", " + cashOnDeliveryData.getAlternateContactNumber().trim() + "." : ".");

        }
        return mobile_number;
    }

    private String getAddress() {
        // The address shown is the description of the selected boarding point, not the delivery
        // address.
        return paymentDetailsData.getSeatLayoutData().getSelectedBoardingPoint().getLocationDescription();
    }

    private void confirmReservation() {

        // The selected seats become a list of ticket ids for the array parameters; the single
        // parameters depend on which payment data is set.
        HashMap<String, List<String>> arrayparams = getArrayParameters(getSelectedSeats(seatLayoutData.getSelectedSeat()));
        HashMap<String, String> params = getSingleParameters(seatLayoutData);

        // The request goes to the URL returned by getQueryUrl, which is built from both parameter
        // maps.
        PostUrlBuilder postUrlBuilder = new PostUrlBuilder(API.BOOK_TRIP_API_URL, params, arrayparams);
        progressBarMessageTextView.setText("Booking your Ticket...");
        // The dialog is dismissed in the data path, the error-body path and the network-error path
        // of the callbacks below.
        progressBarDialog.show();

        Log.d(TAG, postUrlBuilder.getQueryUrl());
        Log.e(TAG, postUrlBuilder.getQueryUrl());
        ObjectRequest<TicketConfirm> confirmRequest = new ObjectRequest<TicketConfirm>(Request.Method.POST, postUrlBuilder.getQueryUrl(), null,
                response -> {
                    Log.e(TAG, "POST Response>>>>" + response.toString());

                    // A non-null data block means the booking was created; an error block is
                    // handled separately below.
                    if (response.getData() != null) {
                        progressBarDialog.dismiss();
                        // Clears the static seat selection held by FullSeatLayoutFragment once the
                        // booking exists.
                        FullSeatLayoutFragment.selectedSeats = null;
                        ticketSuccessItem = new TicketSuccessItem();
                        // bKash is checked first and SSL second; anything else is treated as cash
                        // on delivery.
                        if (bkashPaymentData != null) {
                            ticketSuccessItem.setPaymentMethod("bkash");
                            ticketSuccessItem.setOrderTypeTag(TicketSuccessItem.TYPE_BKASH);
                            ticketSuccessItem.setBkashType(bkashPaymentData.getBkashType());
                            // Type 0 is set for the offline choice or when online bKash is off. It
                            // is marked BOOKED here, while type 1 goes on to PaymentActivity
                            // without a status.
                            if (bkashPaymentData.getBkashType() == 0) {
                                ticketSuccessItem.setOrderStatus("BOOKED");

                            }
                        } else if (sslPaymentData != null) {
                            ticketSuccessItem.setPaymentMethod("ssl");
                            ticketSuccessItem.setOrderTypeTag(TicketSuccessItem.TYPE_CARD);
                            ticketSuccessItem.setCashOnDeliveryData(cashOnDeliveryData);

                        } else {
                            ticketSuccessItem.setOrderTypeTag(TicketSuccessItem.TYPE_CASH_ON_DELIVERY);
                            ticketSuccessItem.setCashOnDeliveryData(cashOnDeliveryData);
                            ticketSuccessItem.setOrderStatus("BOOKED");


                        }

                        // With the discount flag set, the discount is the one the total shown on
                        // this screen takes, PaymentDetailsFragment.discountFee.
                        if (appManager.getDiscount()) {
                            // Recomputed from the raw float values rather than the rounded strings
                            // shown on screen.
                            ticketSuccessItem.setTicketPrice(getTicketFare() + getCashOnDeliveryFee() + getPaymentGateWayFee() + getSSLGateWayFee() + calculateRennevioFee() - Float.parseFloat(PaymentDetailsFragment.discountFee));

                        } else {
                            ticketSuccessItem.setTicketPrice(getTicketFare() + getCashOnDeliveryFee() + getPaymentGateWayFee() + getSSLGateWayFee() + calculateRennevioFee() - getDiscountAmount());
                        }
                        ticketSuccessItem.setMessage(response.getData().getMessage());

                        // The server's order id must be numeric text; anything else throws
                        // NumberFormatException inside this callback.
                        ticketSuccessItem.setOrderId(Long.parseLong(response.getData().getOrderId()));

                        ticketSuccessItem.setReservationReference(response.getData().getReservationReference());
                        ticketSuccessItem.setPaymentId(response.getData().getPaymentId());
                        ticketSuccessItem.setOrderValue(response.getData().getOrderValue());
                        ticketSuccessItem.setName(paymentDetailsData.getContactPersonName());
                        ticketSuccessItem.setMobileNumber(paymentDetailsData.getMobileNumber());
                        ticketSuccessItem.setEmail(paymentDetailsData.getEmail());


                        // A fresh list for this booking. Both this callback and confirmPayment add
                        // MAIN_SEARCH_FRAGMENT_ID to it before switching to the success fragment.
                        previousFragmentIds = new ArrayList<>();


                        // Card orders and online bKash (type 1) continue in PaymentActivity, whose
                        // result arrives in onActivityResult. Cash on delivery and offline bKash
                        // go straight to the success fragment.
                        if (ticketSuccessItem.getOrderTypeTag().equalsIgnoreCase(TicketSuccessItem.TYPE_CARD)) {
                            launchPayment(ticketSuccessItem);
                        } else if (ticketSuccessItem.getOrderTypeTag().equalsIgnoreCase(TicketSuccessItem.TYPE_BKASH) && ticketSuccessItem.getBkashType() == 1) {
                            launchPayment(ticketSuccessItem);
                        } else {
                            previousFragmentIds.add(MAIN_SEARCH_FRAGMENT_ID);
                            onFragmentChangeCallListener.fragmentChange(TICKET_BUY_SUCCESS_FRAGMENT_ID,
                                    ticketSuccessItem, previousFragmentIds);
                        }
                    } else if (response.getError() != null) {
                        progressBarDialog.dismiss();
                        // Only error code 801 shows the update dialog; other codes just close the
                        // progress dialog. The code string must be numeric or parseInt throws.
                        if (Integer.parseInt(response.getError().getCode()) == 801) {
                            ArrayList<String> messages = new ArrayList<>();
                            messages.add(response.getError().getMessage());
                            updateAppMessage(messages);
                        }

                    }
                },
                error -> {
                    progressBarDialog.dismiss();
                    try {
                        // The body of the failed response is read as UTF-8 JSON. A missing network
                        // response or unparsable body lands in the catch and shows the toast.
                        HandShake handShake = new GsonBuilder().create()
                                .fromJson(new String(error.networkResponse.data, "UTF-8"), HandShake.class);
                        // Here the HandShake error code is compared as an int, and its message
                        // list is passed on whole.
                        if (handShake.getError() != null && handShake.getError().getCode() == 801) {
                            updateAppMessage(handShake.getError().getMessages());
                        }
                    } catch (Exception e) {
                        Toast.makeText(getContext(), "Something went wrong. Ticket wasn't confirmed.", Toast.LENGTH_SHORT).show();
                    }
                }, TicketConfirm.class);
        AppController.getInstance().addToRequestQueue(confirmRequest);
    }

    /**
     * Shows a dialog that cannot be cancelled. Update opens the app's store listing, using the
     * market scheme first and the web address when no activity handles it, and Close App finishes
     * the activity.
     */
    private void updateAppMessage(ArrayList<String> messageArray) {
        final String appPackageName = getActivity().getPackageName(); // getPackageName() from Context or Activity object
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Request code 1 is not REQUEST_CODE_SSL, so onActivityResult does nothing
                    // when the user returns from the store.
                    startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)), 1);
                } catch (ActivityNotFoundException anfe) {
                    startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)), 1);
                }
            }
        });

        builder.setNegativeButton("Close App", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });

        // Each message ends up on its own line in the dialog text.
        StringBuilder stringBuilder = new StringBuilder();
        for (String message : messageArray) {
            stringBuilder.append(message);
            stringBuilder.append("\n");
        }
        builder.setMessage(stringBuilder.toString());
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(int requestCode, int resultCode, Intent data) requestCode = " + requestCode + " resultCode = " + resultCode);

        // RESULT_OK and RESULT_CANCELED both trigger confirmPayment with the payment id, and the
        // order status then comes from the confirmation response. Other result codes are ignored.
        if (REQUEST_CODE_SSL == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                confirmPayment(ticketSuccessItem.getPaymentId());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                confirmPayment(ticketSuccessItem.getPaymentId());
            }
        }
    }

    //Single parameters are put in this method
    private HashMap<String, String> getSingleParameters(SeatLayoutData seatLayoutData) {
        // The fields common to every payment method are filled in first; the method-specific and
        // address fields follow.
        HashMap<String, String> singleParams = new HashMap<>();
        singleParams.put("android_app_version", appManager.getAppVersion());
        singleParams.put("android_device_id", appManager.getDeviceId());
        singleParams.put("boarding_point_id", Integer.toString(seatLayoutData.getSelectedBoardingPoint().getTripPointId()));
        singleParams.put("mobile_number", paymentDetailsData.getMobileNumber());
        singleParams.put("contact_email", paymentDetailsData.getEmail());
        singleParams.put("primary_contact_name", paymentDetailsData.getContactPersonName());
        singleParams.put("age[]", "");
        UserStatus userStatus = new UserStatus(getActivity());
        // The user id is sent only when a user is logged in.
        if (userStatus.isLogin()) {
            singleParams.put("user_id", userStatus.getUser_id());
        }
        // bKash sends method 2 with is_cod 0 plus its type, cash on delivery sends 1 with is_cod
        // 1, and SSL sends 3 with is_cod 0.
        if (bkashPaymentData != null) {// if paymtnt method is bKash
            singleParams.put("payment_method", "2");
            singleParams.put("is_cod", "0");
            singleParams.put("bkash_type", String.valueOf(bkashPaymentData.getBkashType()));
        } else if (cashOnDeliveryData != null) {// if payment method is cash on delivery
            singleParams.put("payment_method", "1");
            singleParams.put("is_cod", "1");
        } else if (sslPaymentData != null) {
            singleParams.put("payment_method", "3");
            singleParams.put("is_cod", "0");
        }

        singleParams.put("trip_id", seatLayoutData.getTripId());
        singleParams.put("trip_route_id", seatLayoutData.getTripRouteId());
        // Delivery fields are sent only for cash on delivery. The optional ones (second address
        // line, alternate mobile, postal code, landmark) are left out when isZeroLengthText
        // reports them empty.
        if (cashOnDeliveryData != null) {
            singleParams.put("address_1", cashOnDeliveryData.getAddressLineOne().trim());
            if (!isZeroLengthText(cashOnDeliveryData.getAddressLineTwo())) {
                singleParams.put("address_2", cashOnDeliveryData.getAddressLineTwo().trim());
            }
            if (!isZeroLengthText(cashOnDeliveryData.getAlternateContactNumber())) {
                singleParams.put("alternate_mobile", cashOnDeliveryData.getAlternateContactNumber().trim());
            }
            singleParams.put("area", Integer.toString(cashOnDeliveryData.getAreaId()));
            singleParams.put("city", Integer.toString(cashOnDeliveryData.getCityId()));
            singleParams.put("first_name", cashOnDeliveryData.getFirstName().trim());
            singleParams.put("last_name", cashOnDeliveryData.getLastName().trim());
            if (!isZeroLengthText(cashOnDeliveryData.getPostalCode())) {
                singleParams.put("post_code", cashOnDeliveryData.getPostalCode().trim());
            }
            if (!isZeroLengthText(cashOnDeliveryData.getLandmark())) {
                singleParams.put("land_mark", cashOnDeliveryData.getLandmark().trim());
            }
        }

        // The coupon code is always read from the static value in Constant, whether or not a
        // coupon was applied.
        singleParams.put("coupon_code", Constant.KEY_APPLIED_COUPON_CODE);
        Log.e(TAG, singleParams.toString());
        return singleParams;
    }


    //Extracting the selected seat id from parcelable selected seat list.
    private List<Integer> getSelectedSeats(List<Parcelable> selectedSeats) {
        // Keeps the order of the selected seat list; every element must be a SeatNumberData.
        List<Integer> seats = new ArrayList<>();
        for (int i = 0; i < selectedSeats.size(); i++) {
            seats.add(((SeatNumberData) selectedSeats.get(i)).getTicketId());
        }

        return seats;
    }

    /**
     * @param selectedSeats Contains the the TicketId Array to convert
     * @return This returns the array parameters
     */

    private HashMap<String, List<String>> getArrayParameters(List<Integer> selectedSeats) {
        // The passenger lists from PaymentDetailsData are passed as they are; only the ticket ids
        // are converted from Integer to String.
        HashMap<String, List<String>> arrayparams = new HashMap<>();
        arrayparams.put("passport_number", paymentDetailsData.getPassport());
        arrayparams.put("contact_name", paymentDetailsData.getFullName());
        arrayparams.put("gender", paymentDetailsData.getGender());
        List<String> selectedSeatId = new ArrayList<>();
        for (int i = 0; i < selectedSeats.size(); i++) {
            selectedSeatId.add(Integer.toString(selectedSeats.get(i)));
        }

        arrayparams.put("ticket_id", selectedSeatId);
        Log.e(TAG, arrayparams.toString());
        return arrayparams;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The base class handles the click first; this method acts only on the confirm button.
        if (v.getId() == R.id.confirm_reservation_button) {
            if (bkashPaymentData != null) {//for bkash payment if payment method is bkash
                // When online bKash is allowed the user chooses a type in the dialog; otherwise
                // the type is forced to 0 (offline) before booking.
                if (appManager.isBkashOnlinePayment()) {
                    openBkashMethodDialog();
                } else {
                    bkashPaymentData.setBkashType(0);
                    confirmReservation();
                }
            } else {
                confirmReservation();
            }
        }
    }

    private void openBkashMethodDialog() {
        // Builds the full-width, centred bKash choice dialog with a transparent background. Its
        // online and offline cards are shown or hidden by the two enabled flags.
        Dialog bkashDialog = new Dialog(Objects.requireNonNull(getActivity()));
        bkashDialog.setContentView(R.layout.dialog_option_bkash);// Custom Alert Dialog Layout
        // Not cancellable, so only the close button or picking one of the cards dismisses it.
        bkashDialog.setCancelable(false);
        Objects.requireNonNull(bkashDialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bkashDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bkashDialog.getWindow().setGravity(Gravity.CENTER);
        ImageButton imageButtonClose = bkashDialog.findViewById(R.id.imageButton_close);
        final TextView offlineTitle = bkashDialog.findViewById(R.id.textView_bkash_offline_title);
        final TextView offlineMessage = bkashDialog.findViewById(R.id.textView_bkash_offline_message);
        final TextView onlineTitle = bkashDialog.findViewById(R.id.textView_bkash_online_title);
        final TextView onlineMessage = bkashDialog.findViewById(R.id.textView_bkash_online_message);
        final TextView payOffline = bkashDialog.findViewById(R.id.textView_pay_offline);
        final TextView payOfflineMessage = bkashDialog.findViewById(R.id.textView_pay_offline_hint);
        final TextView payOnline = bkashDialog.findViewById(R.id.textView_pay_online);
        final TextView payOnlineMessage = bkashDialog.findViewById(R.id.textView_pay_online_hint);
        CardView offlineCardView = bkashDialog.findViewById(R.id.cardView_pay_offline);
        CardView onlineCardView = bkashDialog.findViewById(R.id.cardView_pay_online);
        if (appManager.isBkashOnlineEnabled()) {
            onlineCardView.setVisibility(View.VISIBLE);
            onlineTitle.setVisibility(View.VISIBLE);
            onlineMessage.setVisibility(View.VISIBLE);
        } else {
            onlineCardView.setVisibility(View.GONE);
            onlineTitle.setVisibility(View.GONE);
            onlineMessage.setVisibility(View.GONE);
        }
        if (appManager.isBkashOfflineEnabled()) {
            offlineCardView.setVisibility(View.VISIBLE);
            offlineTitle.setVisibility(View.VISIBLE);
            offlineMessage.setVisibility(View.VISIBLE);
        } else {
            offlineCardView.setVisibility(View.GONE);
            offlineTitle.setVisibility(View.GONE);
            offlineMessage.setVisibility(View.GONE);
        }
        // Titles and messages are rendered from HTML with HtmlSpanner, while the button labels are
        // set as plain text; all keep the layout defaults when bkashUIData is null.
        if (bkashUIData != null) {
            offlineTitle.setText(new HtmlSpanner().fromHtml(bkashUIData.getPayOfflineTitle()));
            offlineMessage.setText(new HtmlSpanner().fromHtml(bkashUIData.getPayOfflineText()));
            onlineTitle.setText(new HtmlSpanner().fromHtml(bkashUIData.getPayOnlineTitle()));
            onlineMessage.setText(new HtmlSpanner().fromHtml(bkashUIData.getPayOnlineText()));
            payOffline.setText(bkashUIData.getPay_offline_button_title());
            payOfflineMessage.setText(bkashUIData.getPay_offline_button_text());
            payOnline.setText(bkashUIData.getPay_online_button_title());
            payOnlineMessage.setText(bkashUIData.getPay_online_button_text());
        }
        // Shows the dialog only if it is not already showing; the listeners below are attached
        // after it appears.
        if (!bkashDialog.isShowing()) {
            bkashDialog.show();
        }
        imageButtonClose.setOnClickListener(v -> bkashDialog.dismiss());
        offlineCardView.setOnClickListener(v -> {
            // The type must be set before confirmReservation, because the request parameters and
            // the success callback both read it.
            bkashPaymentData.setBkashType(0);
            confirmReservation();
            bkashDialog.dismiss();
        });
        onlineCardView.setOnClickListener(v -> {
            bkashPaymentData.setBkashType(1);
            confirmReservation();
            bkashDialog.dismiss();
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fetches the order status with a GET request to the confirmation URL with the payment id
     * appended, then shows the success fragment with whatever status the server returns.
     */
    private void confirmPayment(final String orderid) {

        progressBarMessageTextView.setText("Please wait...");
        progressBarDialog.show();
        StringRequest orderConfirmRequest = new StringRequest(Request.Method.GET, API.ORDER_CONFIRMATION_API_URL + orderid,
                responseBody -> {
                    progressBarDialog.dismiss();

                    Log.e(TAG, ">>>>>>YES<<<<<<---:" + responseBody);
                    // Exceptions from the status checks below, such as a missing data block, are
                    // caught and only printed, leaving the user on this screen.
                    OrderConfirmResponse response = new Gson().fromJson(responseBody, OrderConfirmResponse.class);
                    try {
                        // BOOKED and any other status take the same path: the message is wrapped
                        // in a paragraph tag, the status is stored, and the success fragment is
                        // shown.
                        if (response.getData().getOrderStatus().equalsIgnoreCase("BOOKED")) {
                            ticketSuccessItem.setMessage("<p>" + response.getMessage() + "</p>");
                            ticketSuccessItem.setOrderStatus(response.getData().getOrderStatus());

                            Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                            // Appends to the list created in confirmReservation's success
                            // callback.
                            previousFragmentIds.add(MAIN_SEARCH_FRAGMENT_ID);

                            onFragmentChangeCallListener.fragmentChange(TICKET_BUY_SUCCESS_FRAGMENT_ID,
                                    ticketSuccessItem, previousFragmentIds);
                        } else {
                            Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                            ticketSuccessItem.setMessage("<p>" + response.getMessage() + "</p>");
                            ticketSuccessItem.setOrderStatus(response.getData().getOrderStatus());
                            previousFragmentIds.add(MAIN_SEARCH_FRAGMENT_ID);

                            onFragmentChangeCallListener.fragmentChange(TICKET_BUY_SUCCESS_FRAGMENT_ID,
                                    ticketSuccessItem, previousFragmentIds);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, volleyError -> {
            // A network failure only closes the progress dialog and stays on this screen.
            progressBarDialog.dismiss();
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("android_app_version", appManager.getAppVersion());
                params.put("android_device_id", appManager.getDeviceId());

                return params;

            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                // Builds a Basic Authorization header from the username and password joined by a
                // colon and Base64-encoded without line breaks.
                String creds = String.format("%s:%s", "YOUR_USERNAME", "YOUR_PASSWORD");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }

            @Override
            public String getBodyContentType() {
                // Declares a form-encoded body in UTF-8.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        AppController.getInstance().addToRequestQueue(orderConfirmRequest);
    }

    /**
     * Hands the booked item to PaymentActivity as an extra; its result returns to onActivityResult
     * under REQUEST_CODE_SSL.
     */
    private void launchPayment(TicketSuccessItem ticketSuccessItem) {
        Log.i(TAG, "PAYMENT METHOD: " + ticketSuccessItem.getPaymentMethod());
        Intent intent = new Intent(getActivity(), PaymentActivity.class);
        intent.putExtra(Constant.TAG_TICKET_SUCCESS_DATA, ticketSuccessItem);
        startActivityForResult(intent, REQUEST_CODE_SSL);

    }

    /**
     * Matches launchPayment's request with onActivityResult; its value comes from
     * Constant.RESPONSE_CODE_SSL.
     */
    private int REQUEST_CODE_SSL = Constant.RESPONSE_CODE_SSL;

    /**
     * Always 0, so the SSL gateway adds nothing to the displayed total or to the ticket price.
     */
    private float getSSLGateWayFee() {
        return 0.0f;
    }
}
