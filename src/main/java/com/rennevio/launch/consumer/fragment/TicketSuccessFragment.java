/*
 * Shows the result screen after a ticket order and, for reservations still waiting on payment,
 * lets the user send a payment transaction id for verification. The TicketSuccessItem passed
 * through the fragment arguments drives everything: the initialize hooks read its order type tag,
 * order status and message to choose texts and to hide or show the rule, table and
 * cash-on-delivery sections. Only the last branch builds the verification dialog and the progress
 * dialog: orders that are neither cash on delivery, card, nor TYPE_BKASH with bkash type 1. The
 * click handler and the Volley callbacks then reuse those dialogs. The isSuccess flag is shared
 * state that decides whether a back press returns to the main search screen.
 */
package com.rennevio.launch.consumer.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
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
import com.rennevio.launch.consumer.application.AppController;
import com.rennevio.launch.consumer.fragment.item.FrequentFunction;
import com.rennevio.launch.consumer.fragment.item.TicketSuccessItem;
import com.rennevio.launch.consumer.toolbox.ObjectRequest;
import com.rennevio.launch.consumer.util.API;
import com.rennevio.launch.consumer.util.AppManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.rennevio.launch.consumer.activity.listener.OnFragmentInteractionListener.MAIN_SEARCH_FRAGMENT_ID;

/**
 * Inherited members rootView, parcelable, progressBarDialog, previousFragmentIds and
 * onFragmentChangeCallListener are used here without being declared in this class.
 */
public class TicketSuccessFragment extends BaseFragment {

    private static final String TAG = TicketSuccessFragment.class.getSimpleName();

    private TextView buySuccessMessageTextView;
    private TicketSuccessItem ticketSuccessItem;
    private TextView rule1, rule2, rule3, rule33, reservationLabel, reservationRefCODTextView, amountDueCODTextView, addressCODTextView;
    private TableLayout tL;
    private LinearLayout lLRule2, linearLayoutCOD, rule3Holder;
    private TextView mainMessage, confirmationMobileTextView, merchantNoTextView, amountDueTextView, reservationTextView;
    private EditText transactionIdEditText;
    private Button bkashVerifyButton, bookAgainButton;
    /**
     * Set true for any status other than BOOKED, on the failure screens, after a successful
     * verification and on book again. onBackPressed only navigates to the main search screen while
     * it is true. A verify or retry click resets it to false before sending.
     */
    private boolean isSuccess;
    private AppController appController = AppController.getInstance();
    private TextView messageTextView, messageTypeTextView, pnrNumberTextView;
    /**
     * Stays null unless createDialogView ran. The one dialog is reused for both success and error
     * results.
     */
    private AlertDialog bkashVerificationMessage;
    private ImageView messageTypeImageView;
    private ImageButton backButtonOverride;
    private Button tryAgainButton, cancelButton;
    private View pnrNumberHolder;

    /**
     * Matches eleven digits: 01, then one of 1, 5, 6, 7, 8 or 9, then eight more digits. It is
     * used to pick the merchant number out of the order message.
     */
    private static final String VALID_MOBILE_REG_EX = "^01(1|5|6|7|8|9)\\d{8}$";
    /**
     * Kept in a field so the error listener can put the same request back on the queue when
     * retrying.
     */
    ObjectRequest<BkashVerificationMessage> bkashVerificationMessageObjectRequest;
    /**
     * Counts re-sends after failures that have no network response. It goes 0, 1, 2 and is reset
     * to 0 once that limit is reached.
     */
    int timeoutCounter = 0;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment TicketSuccessFragment
     */
    public static TicketSuccessFragment newInstance(ArrayList<Integer> previousFragmentIds, Parcelable parcelable) {
        Log.d(TAG, "FilterFragment newInstance(@FragmentId int previousFragmentId)");
        TicketSuccessFragment ticketSuccessFragment = new TicketSuccessFragment();
        // Packs the item under "parcelableFragmentItem" and the back stack ids under
        // "previousFragmentId". onCreate then expects the item to be a TicketSuccessItem.
        Bundle bundle = new Bundle();
        bundle.putParcelable("parcelableFragmentItem", parcelable);
        bundle.putIntegerArrayList("previousFragmentId",previousFragmentIds);
        ticketSuccessFragment.setArguments(bundle);

        return ticketSuccessFragment;
    }

    public TicketSuccessFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any other parcelable leaves ticketSuccessItem null, and every initialize hook below
        // dereferences it without a check, so callers must pass a TicketSuccessItem.
        if (parcelable instanceof TicketSuccessItem) {
            ticketSuccessItem = (TicketSuccessItem) parcelable;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)");

        // Inflates the layout only the first time. A later call reuses the same rootView, so texts
        // and visibility set earlier are kept. The result of the base onCreateView is returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_ticket_buy_success, container, false);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    void initializeEditTextComponents() {
        transactionIdEditText = findViewById(R.id.transaction_id_edit_text);
    }

    @Override
    void initializeButtonComponents() {
        bookAgainButton = findViewById(R.id.book_again_button);
        bkashVerifyButton = findViewById(R.id.bkash_verify_button);

        // The verify button is hidden for cash on delivery and card orders. For every other tag it
        // keeps the visibility set in the layout.
        if (ticketSuccessItem.getOrderTypeTag().equals(TicketSuccessItem.TYPE_CASH_ON_DELIVERY)) {
            bkashVerifyButton.setVisibility(View.GONE);
        } else if (ticketSuccessItem.getOrderTypeTag().equals(TicketSuccessItem.TYPE_CARD)) {
            bkashVerifyButton.setVisibility(View.GONE);
        }
    }

    /**
     * Parses the amount text and renders it with two decimals after the currency sign, e.g. "350"
     * gives "৳ 350.00" and "12.5" gives "৳ 12.50". A non-numeric string throws
     * NumberFormatException and null throws NullPointerException.
     */
    private String getPriceFormat(String amount) {
        Float parsedAmount = Float.parseFloat(amount);
        return String.format("৳ %.02f", parsedAmount);
    }

    @Override
    void initializeTextViewComponents() {
        reservationLabel = findViewById(R.id.reservation_lebel_text_view);
        buySuccessMessageTextView = findViewById(R.id.message_text_view);
        rule1 = findViewById(R.id.rule1_text_view);
        rule2 = findViewById(R.id.rule2_text_view);
        rule3 = findViewById(R.id.rule3_text_view);
        rule33 = findViewById(R.id.rule33_text_view);

        reservationLabel = findViewById(R.id.reservation_lebel_text_view);
        reservationRefCODTextView = findViewById(R.id.reservationRefCODTextView);
        amountDueCODTextView = findViewById(R.id.amountDueCODTextView);
        addressCODTextView = findViewById(R.id.addressCODTextView);

        // rule1 shows the server message as HTML, prefixed with "1. ". Several branches of
        // initializeOtherViewComponents hide it again.
        FrequentFunction.convertHtml(rule1, "1. " + ticketSuccessItem.getMessage());
        FrequentFunction.convertHtml(rule33, "• Your ticket will be emailed to you in a few hours but emails <b>MAY GET DELAYED</b>. Hence launchtickets.example encourages you to <b>PRINT YOUR TICKET YOURSELF</b>.");

        // Compared ignoring case, so "booked" also counts as booked. Every other status sets
        // isSuccess, which lets a back press go straight to the main search.
        if (!ticketSuccessItem.getOrderStatus().equalsIgnoreCase("BOOKED")) {
            isSuccess = true;
        }

        mainMessage = findViewById(R.id.main_message_text_view);
        confirmationMobileTextView = findViewById(R.id.confirmation_mobile_text_view);
        merchantNoTextView = findViewById(R.id.merchantNoTextView);
        amountDueTextView = findViewById(R.id.amountDueTextView);
        reservationTextView = findViewById(R.id.reservationTextView);

        // A message containing "not successful" replaces the heading with the failure text in red,
        // whatever the order type. initializeOtherViewComponents uses the mainMessage assigned
        // here, so it runs later and its setText calls replace this one.
        if (ticketSuccessItem.getMessage().contains("not successful")) {
            mainMessage.setText("Sorry, Transaction Failed");
            mainMessage.setTextColor(Color.RED);
            reservationLabel.setVisibility(View.GONE);
            amountDueTextView.setVisibility(View.GONE);
            isSuccess = true;
        }
    }

    /**
     * Needs transactionIdEditText and the text views from the other initialize hooks already
     * assigned. It picks one of four layouts: cash on delivery, card, TYPE_BKASH with bkash type
     * 1, or a reservation waiting for a transaction id.
     */
    @Override
    void initializeOtherViewComponents() {
        tL = findViewById(R.id.tl);
        lLRule2 = findViewById(R.id.lLRule2);
        linearLayoutCOD = findViewById(R.id.linearLayoutCOD);
        rule3Holder = findViewById(R.id.rule3Holder);
        // Cash on delivery shows only the linearLayoutCOD block with the reservation reference,
        // amount due and delivery address. The transaction id field and the rule, table and rule3
        // sections are hidden.
        if (ticketSuccessItem.getOrderTypeTag().equals(TicketSuccessItem.TYPE_CASH_ON_DELIVERY)) {
            transactionIdEditText.setVisibility(View.GONE);
            mainMessage.setText(ticketSuccessItem.getName() + " , your ticket is reserved!");
            confirmationMobileTextView.setText("Reservation confirmation SMS has been sent to " + ticketSuccessItem.getMobileNumber());
            reservationLabel.setText("Our support executives would call you in few hours to verify your order and delivery address. In case we are not able to reach you, your order would be cancelled automatically.");
            reservationRefCODTextView.setText(ticketSuccessItem.getReservationReference());

            amountDueCODTextView.setText(getPriceFormat(ticketSuccessItem.getOrderValue()));
            // The address is built as HTML with <br> between name, address line, area and city, so
            // each appears on its own line. getCashOnDeliveryData must be non-null for this order
            // type.
            FrequentFunction.convertHtml(addressCODTextView,
                    ticketSuccessItem.getCashOnDeliveryData().getFirstName() + " " + ticketSuccessItem.getCashOnDeliveryData().getLastName() + "<br>" +
                            ticketSuccessItem.getCashOnDeliveryData().getAddressLineOne() + "<br>" +
                            ticketSuccessItem.getCashOnDeliveryData().getAreaName() + "<br>" +
                            ticketSuccessItem.getCashOnDeliveryData().getCityName());

            linearLayoutCOD.setVisibility(View.VISIBLE);
            rule3Holder.setVisibility(View.GONE);
            rule1.setVisibility(View.GONE);
            tL.setVisibility(View.GONE);
            rule2.setVisibility(View.GONE);
            lLRule2.setVisibility(View.GONE);
        } else if (ticketSuccessItem.getOrderTypeTag().equals(TicketSuccessItem.TYPE_CARD)) {
            // For card orders, any status other than BOOKED gives the red failure screen with
            // every optional section hidden. A BOOKED order gets the confirmed text, and
            // rule3Holder is the only optional section that stays.
            if (!ticketSuccessItem.getOrderStatus().equalsIgnoreCase("BOOKED")) {
                mainMessage.setText("Sorry, Transaction Failed");
                // getDimension returns pixels for the current density, so COMPLEX_UNIT_PX applies
                // that size unchanged.
                mainMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.horizontal_20dip_margin));
                mainMessage.setTextColor(Color.RED);
                confirmationMobileTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.horizontal_15dip_margin));
                confirmationMobileTextView.setText("Transaction was not successful");
                reservationLabel.setVisibility(View.GONE);
                linearLayoutCOD.setVisibility(View.GONE);
                rule1.setVisibility(View.GONE);
                tL.setVisibility(View.GONE);
                rule2.setVisibility(View.GONE);
                lLRule2.setVisibility(View.GONE);
                rule3Holder.setVisibility(View.GONE);
                isSuccess = true;
            } else {
                transactionIdEditText.setVisibility(View.GONE);
                mainMessage.setText(ticketSuccessItem.getName() + " , your ticket is confirmed!\nPayment successful");
                confirmationMobileTextView.setText("Successfully completed your booking and confirmation SMS has been sent to " + ticketSuccessItem.getMobileNumber());
                reservationLabel.setText("What to do now : ");
                rule3.setText("• Print your ticket !");
                linearLayoutCOD.setVisibility(View.GONE);
                rule1.setVisibility(View.GONE);
                tL.setVisibility(View.GONE);
                rule2.setVisibility(View.GONE);
                lLRule2.setVisibility(View.GONE);
            }
        } else {
            // Stays empty unless the reservation branch below assigns it.
            String merchantNo = "";
            // Only TYPE_BKASH orders with bkash type 1 take this path. Their status decides
            // between the confirmed text and the failure text.
            if (ticketSuccessItem.getOrderTypeTag().equals(TicketSuccessItem.TYPE_BKASH) && ticketSuccessItem.getBkashType() == 1) {
                if (ticketSuccessItem.getOrderStatus().equalsIgnoreCase("BOOKED")) {
                    transactionIdEditText.setVisibility(View.GONE);
                    mainMessage.setText(ticketSuccessItem.getName() + " , your ticket is confirmed!\nPayment successful");
                    confirmationMobileTextView.setText("Successfully completed your booking and confirmation SMS has been sent to " + ticketSuccessItem.getMobileNumber());
                    reservationLabel.setText("What to do now : ");
                    rule3.setText("• Print your ticket !");
                    linearLayoutCOD.setVisibility(View.GONE);
                    rule1.setVisibility(View.GONE);
                    tL.setVisibility(View.GONE);
                    rule2.setVisibility(View.GONE);
                    lLRule2.setVisibility(View.GONE);
                } else {
                    // The failure text comes from the payment finish message held by AppManager.
                    // "User Cancel" or an empty value shows "User Cancelled", and anything else is
                    // shown as it is. The stored value is then cleared so a later screen does not
                    // show it again.
                    AppManager appManager = new AppManager(getActivity());
                    String message = appManager.getPaymentFinishMessage();
                    if (!message.contentEquals("User Cancel") && !TextUtils.isEmpty(message)) {
                        mainMessage.setText(message);
                    } else {
                        mainMessage.setText("User Cancelled");
                    }
                    appManager.setPaymentFinishMessage("");
                    mainMessage.setTextColor(Color.RED);
                    mainMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.horizontal_20dip_margin));
                    confirmationMobileTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.horizontal_15dip_margin));
                    confirmationMobileTextView.setText("Transaction was not successful");
                    reservationLabel.setVisibility(View.GONE);
                    linearLayoutCOD.setVisibility(View.GONE);
                    rule1.setVisibility(View.GONE);
                    tL.setVisibility(View.GONE);
                    rule2.setVisibility(View.GONE);
                    lLRule2.setVisibility(View.GONE);
                    rule3Holder.setVisibility(View.GONE);
                    isSuccess = true;
                }
            } else {
                // The remaining orders are reservations waiting for a transaction id. The rule and
                // table sections are shown, and the merchant number, amount due and reservation
                // reference are filled in.
                linearLayoutCOD.setVisibility(View.GONE);
                rule1.setVisibility(View.VISIBLE);
                tL.setVisibility(View.VISIBLE);
                rule2.setVisibility(View.VISIBLE);
                lLRule2.setVisibility(View.VISIBLE);

                mainMessage.setText(ticketSuccessItem.getName() + " , your ticket is reserved!");
                confirmationMobileTextView.setText("Reservation confirmation SMS has been sent to " + ticketSuccessItem.getMobileNumber());

                // Splits on single spaces only, so a number followed by punctuation, such as a
                // trailing comma, does not match.
                List<String> messageWords = Arrays.asList(ticketSuccessItem.getMessage().split(" "));

                // Takes the first word that looks like a mobile number; without one, the last word remains
                for (int a = 0; a < messageWords.size(); a++) {
                    merchantNo = messageWords.get(a);
                    if (merchantNo.trim().matches(VALID_MOBILE_REG_EX)) {
                        break;
                    }
                }

                // For an empty message the split yields one empty word, so merchantNo ends as an
                // empty string. The word is shown untrimmed, even though the match uses trim.
                merchantNoTextView.setText(merchantNo);

                amountDueTextView.setText(getPriceFormat(ticketSuccessItem.getOrderValue()));

                // bkashVerification reads this view as the reservation_ref parameter, so this
                // value is the one that gets verified.
                reservationTextView.setText(ticketSuccessItem.getReservationReference());

                // Both dialogs are created only in this branch. initializeOnclickListener checks
                // bkashVerificationMessage for null to know whether the dialog buttons exist.
                createDialogView();
                createProgressDialogView();
            }
        }
    }

    /**
     * Builds the result dialog once and keeps its inner views in fields, so the response handlers
     * only change texts, icon and visibility before calling show(). Because it is not cancelable,
     * it is closed only by code such as the cancel, back and retry handlers.
     */
    private void createDialogView() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = View.inflate(getContext(), R.layout.bkash_verification_message, null);
        builder.setView(view);
        messageTextView = view.findViewById(R.id.message_text_view);
        messageTypeTextView = view.findViewById(R.id.message_type_text_view);
        pnrNumberTextView = view.findViewById(R.id.pnr_number_text_view);
        messageTypeImageView = view.findViewById(R.id.message_type_image_view);
        backButtonOverride = view.findViewById(R.id.back_button_override);
        tryAgainButton = view.findViewById(R.id.retry_button);
        cancelButton = view.findViewById(R.id.cancel_button);
        pnrNumberHolder = view.findViewById(R.id.pnr_number_holder);
        builder.setCancelable(false);
        bkashVerificationMessage = builder.create();
    }

    @Override
    void initializeOnclickListener() {
        // The two screen buttons always get listeners. The dialog buttons get them only when
        // createDialogView has run.
        bkashVerifyButton.setOnClickListener(this);
        bookAgainButton.setOnClickListener(this);
        if (bkashVerificationMessage != null) {
            tryAgainButton.setOnClickListener(this);
            backButtonOverride.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
        }
    }

    @Override
    void removeOnclickListener() {
        // Mirrors initializeOnclickListener with the same null check, so each listener set there
        // is cleared here.
        bkashVerifyButton.setOnClickListener(null);
        bookAgainButton.setOnClickListener(null);
        if (bkashVerificationMessage != null) {
            tryAgainButton.setOnClickListener(null);
            backButtonOverride.setOnClickListener(null);
            cancelButton.setOnClickListener(null);
        }
    }

    @Override
    public void onBackPressed() {

        // A showing result dialog is closed first and nothing else happens. Otherwise the screen
        // goes to the main search only while isSuccess is true, passing an empty history list.
        // When isSuccess is false, a back press does nothing.
        if (bkashVerificationMessage != null && bkashVerificationMessage.isShowing()) {
            bkashVerificationMessage.cancel();
        } else if (isSuccess) {
            previousFragmentIds = new ArrayList<>();
            onFragmentChangeCallListener.onBackPressed(null, MAIN_SEARCH_FRAGMENT_ID, previousFragmentIds);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The keyboard is hidden for every click before dispatch, using the clicked view's window
        // token.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        switch (view.getId()) {
            // Forcing isSuccess makes the following onBackPressed go to the main search screen.
            case R.id.book_again_button: {
                isSuccess = true;
                onBackPressed();
                break;
            }
            // Falls through to cancel_button. Both close the dialog and then try back navigation,
            // which only leaves the screen when isSuccess is true, e.g. after a successful
            // verification.
            case R.id.back_button_override: {
            }
            case R.id.cancel_button: {
                bkashVerificationMessage.cancel();
                onBackPressed();
                break;
            }
            // Falls through to retry_button, so the first verify and a retry share one path: close
            // any showing dialog, clear isSuccess and send the request.
            case R.id.bkash_verify_button: {
            }
            case R.id.retry_button: {
                if (bkashVerificationMessage != null && bkashVerificationMessage.isShowing()) {
                    bkashVerificationMessage.cancel();
                }
                isSuccess = false;
                bkashVerification();
                break;
            }
        }
    }

    /**
     * Sends only when both the transaction id and the reservation reference are non-empty;
     * otherwise a toast asks for input. The progress dialog is cancelled by whichever callback
     * finally reports a result.
     */
    private void bkashVerification() {
        if (!isZeroLengthText(transactionIdEditText) && !isZeroLengthText(reservationTextView)) {
            String url = API.BKASH_VERIFICATION_API_URL;
            AppManager appManager = new AppManager(getActivity());
            // Form parameters for the POST: the device id and app version from AppManager, the
            // shown reservation reference, the typed transaction id and the order's mobile number.
            Map<String, String> params = new HashMap<String, String>();
            params.put("android_device_id", appManager.getDeviceId());
            params.put("android_app_version", appManager.getAppVersion());
            params.put("reservation_ref", getText(reservationTextView));
            params.put("bkash_transaction_id", getText(transactionIdEditText));
            params.put("contact_number", ticketSuccessItem.getMobileNumber());

            Log.e(TAG, url);

            bkashVerificationMessageObjectRequest = new ObjectRequest<BkashVerificationMessage>(
                    Request.Method.POST,
                    url,
                    params,
                    new Response.Listener<BkashVerificationMessage>() {
                        @Override
                        public void onResponse(BkashVerificationMessage response) {
                            progressBarDialog.cancel();
                            // A non-null data object means success. The dialog shows the PNR and
                            // hides retry, and isSuccess is set so that closing the dialog through
                            // its cancel or back button leads to the main search screen.
                            if (response.getData() != null) {
                                messageTypeImageView.setImageResource(R.mipmap.ic_done_amber_48dp);
                                messageTypeTextView.setText("SUCCESS");
                                isSuccess = true;
                                pnrNumberTextView.setText(response.getData().getPnr());
                                pnrNumberHolder.setVisibility(View.VISIBLE);
                                tryAgainButton.setVisibility(View.GONE);
                                bkashVerificationMessage.show();
                                FrequentFunction.convertHtml(messageTextView, response.getData().getMessage());
                            } else {
                                messageTypeImageView.setImageResource(R.mipmap.ic_warning_amber_48dp);
                                messageTypeTextView.setText("ERROR");
                                pnrNumberHolder.setVisibility(View.GONE);
                                tryAgainButton.setVisibility(View.VISIBLE);
                                bkashVerificationMessage.show();
                                // Error messages are joined with no separator, e.g. ["A.", "B."]
                                // becomes "A.B.". getError must be non-null whenever data is null.
                                String msg = "";
                                for (String string : response.getError().getMessages()) {
                                    msg += string;
                                }
                                messageTextView.setText(msg);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                // With no network response, reading statusCode throws, and the
                                // catch below treats that case as one to retry.
                                Log.e(TAG, Integer.toString(error.networkResponse.statusCode));
                                Log.e(TAG, error.networkResponse.toString());
                            } catch (Exception e) {
                                // No network response: retry up to two times before showing the error
                                if (timeoutCounter != 2) {
                                    // Trace: the first such failure moves the counter 0 to 1 and
                                    // re-queues, and the second moves it 1 to 2 and re-queues. The
                                    // third resets it to 0 and falls through to show the error, so
                                    // there are three attempts at most. The progress dialog stays
                                    // up during the re-sends.
                                    timeoutCounter++;
                                    appController.addToRequestQueue(bkashVerificationMessageObjectRequest);
                                    return;
                                } else {
                                    timeoutCounter = 0;
                                }

                            }
                            // Reached when a network response exists or the retries are used up.
                            progressBarDialog.cancel();

                            String msg;
                            try {
                                // Decodes the error body as UTF-8 JSON into
                                // BkashVerificationMessage and joins its messages. No response, an
                                // unparsable body or a missing error object all land in the catch
                                // and give the generic connection message.
                                String jsonError = new String(error.networkResponse.data, "UTF-8");
                                //Pull out the BkashVerificationMessage
                                GsonBuilder gsonBuilder = new GsonBuilder();
                                Gson gson = gsonBuilder.create();
                                BkashVerificationMessage obj = gson.fromJson(jsonError, BkashVerificationMessage.class);
                                msg = "";
                                for (String string : obj.getError().getMessages()) {
                                    msg += string;
                                }
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage());
                                msg = "Something went wrong.Please Check your Internet Connection";
                            }

                            // Uses the same error layout as an unsuccessful response: warning
                            // icon, retry button visible, PNR hidden.
                            messageTypeImageView.setImageResource(R.mipmap.ic_warning_amber_48dp);
                            messageTypeTextView.setText("ERROR");
                            messageTextView.setText(msg);
                            pnrNumberHolder.setVisibility(View.GONE);
                            tryAgainButton.setVisibility(View.VISIBLE);
                            bkashVerificationMessage.show();
                        }
                    },
                    BkashVerificationMessage.class);
            // Shown before queuing so it covers the whole request, including re-sends from the
            // error listener.
            progressBarDialog.show();
            appController.addToRequestQueue(bkashVerificationMessageObjectRequest);
        } else {
            makeAToast("Fill up all the field above", Toast.LENGTH_SHORT);
        }
    }

}
