/*
 * Drives MainAppActivity under Robolectric from the main search through trip, cabin, boarding
 * point, passenger and payment method screens to the ticket details. It then confirms the booking
 * and checks what the success screen, the payment screen and their dialogs show against a backend
 * reached over HTTP. toTicketDetails does the walk and leaves the picked cabin in the cabin field.
 * openPayment stores the started payment intent in started, which item, gatewayUrl and
 * returnResult read, so those three work only after openPayment has run. Helpers read views of
 * whichever fragment is in fragment_container at the time, and waits go through until.
 */
package com.rennevio.launch.consumer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rennevio.launch.consumer.activity.*;
import com.rennevio.launch.consumer.adapter.recyclerview.BookTicketListAdapter;
import com.rennevio.launch.consumer.api.data.item.user.UserStatus;
import com.rennevio.launch.consumer.fragment.*;
import com.rennevio.launch.consumer.fragment.item.*;
import com.rennevio.launch.consumer.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.*;

/** Confirm (id 15), PaymentActivity and ticket success (id 16), reached through the app's screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ConfirmTest {

    /**
     * These button ids do two jobs: click targets on the payment details screen, and the method
     * argument that toTicketDetails compares against to choose the extra steps.
     */
    private static final int COD = R.id.cash_on_delivery_button;
    private static final int BKASH = R.id.mobile_banking_button;
    private static final int CARD = R.id.credit_or_debit_card_button;

    /**
     * Set by each toTicketDetails call; every view helper reads through it.
     */
    private MainAppActivity main;
    /**
     * The tag of the cabin toTicketDetails picked, kept so assertions can compare seat number,
     * cabin short name and fare.
     */
    private SeatNumberData cabin;
    /**
     * Filled by openPayment's wait loop with the payment screen's intent.
     */
    private IntentForResult started;

    @Test
    public void ticketDetailsShowTheJourney() {
        toTicketDetails(21, "01911700001", COD);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 21);
        assertEquals("Dhaka to Barishal", text(R.id.journey_route_text_view));
        // Only the start is checked: the short weekday in the US locale followed by ", ".
        assertTrue(text(R.id.journey_date_text_view).startsWith(day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US) + ", "));
        assertEquals("Kirtonkhola Shipping Lines", text(R.id.bus_operator_name_text_view));
        assertEquals("Nadia Rahman", text(R.id.full_name_text_view));
        assertEquals(cabin.getSeatNumber(), text(R.id.seat_text_view));
        assertEquals("08:10 PM", text(R.id.reporting_time_text_view));
        assertEquals("08:30 PM", text(R.id.departure_time_text_view));
        assertEquals("Sadarghat Launch Terminal", text(R.id.boarding_point_text_view));
        assertEquals("Pontoon 3, Sadarghat, Old Dhaka", text(R.id.address_text_view));
        assertEquals("01911700001.", text(R.id.mobile_number_text_view));
        // fare + fee 20 + COD fee 50 (Dhanmondi, the first area) - the route's discount for the cabin class
        float discount = cabin.getCabinShortName().startsWith("S") ? 50 : cabin.getCabinShortName().equals("FA") ? 150 : 100;
        assertEquals(String.format("৳ %.02f", cabin.getSeatFare() + 70 - discount), text(R.id.base_fare_text_view));
    }

    @Test
    public void confirmBooksAndCashOnDeliveryShowsReferenceAmountAndAddress() {
        toTicketDetails(22, "01911700002", COD);
        String total = text(R.id.base_fare_text_view);
        confirm();
        assertEquals("Nadia Rahman , your ticket is reserved!", text(R.id.main_message_text_view));
        assertTrue(text(R.id.reservationRefCODTextView).matches("RNV\\d+"));
        // the order value the server computed from its own data is the total the app showed
        assertEquals(total, text(R.id.amountDueCODTextView));
        assertEquals("Nadia Rahman\nHouse 5, Road 11\nDhanmondi\nDhaka", text(R.id.addressCODTextView));
    }

    @Test
    public void bookingOfALoggedInUserCarriesTheUserIdToHisUpcomingTrips() throws Exception {
        Backend.start();
        String user = get(System.getProperty("launch.base.url") + "/user/registration?full_name=Nadia+Rahman"
                + "&mobile_number=01911700020&password=secret1&password_confirmation=secret1");
        // Pulls the user_id string value out of the JSON reply; if the pattern does not match,
        // replaceAll returns the whole reply unchanged.
        String userId = user.replaceAll("(?s).*\"user_id\":\"([^\"]+)\".*", "$1");
        toTicketDetails(30, "01911700021", COD);
        // as LoginActivity stores a logged-in user
        UserStatus userStatus = new UserStatus(main);
        userStatus.setLogin(true);
        userStatus.setUser_id(userId);
        confirm();
        // The server must list the new booking's reference among the user's upcoming trips.
        String upcoming = get(System.getProperty("launch.base.url") + "/users/" + userId + "/trips/upcoming");
        assertTrue(upcoming.contains(text(R.id.reservationRefCODTextView)));
    }

    @Test
    public void offlineBkashShowsMerchantAmountAndReference() {
        toTicketDetails(23, "01911700003", BKASH);
        String total = text(R.id.base_fare_text_view);
        // as a handshake without online bKash stores it: no method dialog, the booking is offline
        new AppManager(main).setBkashOnlinePayment(false);
        confirm();
        assertEquals("Nadia Rahman , your ticket is reserved!", text(R.id.main_message_text_view));
        assertEquals("01755000247", text(R.id.merchantNoTextView));
        assertEquals(total, text(R.id.amountDueTextView));
        assertTrue(text(R.id.reservationTextView).matches("RNV\\d+"));
    }

    @Test
    public void onlineBkashGoesThroughTheGatewayAndShowsItsFailure() {
        toTicketDetails(24, "01911700004", BKASH);
        click(R.id.confirm_reservation_button);
        assertEquals("Pay with bKash app or *247#", dialogText(R.id.textView_bkash_offline_title));
        assertEquals("Pay on the bKash page with your bKash number, verification code and PIN.", dialogText(R.id.textView_bkash_online_message));
        assertEquals("Pay Online", dialogText(R.id.textView_pay_online));
        // The offline choice stays on offer beside the online one.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.cardView_pay_offline).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.cardView_pay_online).performClick();
        // Nothing marks this payment paid, so following the gateway link ends the payment screen
        // with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, followGatewayLink(openPayment()));
        await(TicketSuccessFragment.class);
        assertTrue(text(R.id.main_message_text_view).matches("Payment PAY\\d+ could not be taken\\."));
        assertEquals("Transaction was not successful", text(R.id.confirmation_mobile_text_view));
    }

    @Test
    public void cardPaymentLeftWithBackIsCancelledAndFails() {
        toTicketDetails(25, "01911700005", CARD);
        click(R.id.confirm_reservation_button);
        PaymentActivity payment = openPayment();
        // the booking goes to the payment screen in a Parcel: it comes back equal, price and all
        Parcel parcel = Parcel.obtain();
        item().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        TicketSuccessItem back = TicketSuccessItem.CREATOR.createFromParcel(parcel);
        // the same order without a reference or message: unequal, and no exception
        TicketSuccessItem bare = new TicketSuccessItem(item().getOrderId(), "CARD", null, null);
        bare.setTicketPrice(item().getTicketPrice());
        // Three objects give a set of two: the parcel copy equals the original, and bare, with the
        // same order id, method and price but no reference or message, does not.
        assertEquals(2, new HashSet<>(Arrays.asList(item(), back, bare)).size());
        assertNotEquals(bare, item());
        // Leaving the payment screen with back must finish it cancelled, which returnResult checks
        // and hands back to main.
        payment.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, returnResult(payment));
        await(TicketSuccessFragment.class);
        assertEquals("Sorry, Transaction Failed", text(R.id.main_message_text_view));
    }

    @Test
    public void paymentSetPaidByTestCodeConfirmsTheTicket() {
        toTicketDetails(26, "01911700006", CARD);
        click(R.id.confirm_reservation_button);
        PaymentActivity payment = openPayment();
        // Marks this payment id paid on the server before the link is followed, so the payment
        // screen ends with RESULT_OK.
        Backend.server.paidPayments.put(item().getPaymentId(), true);
        assertEquals(Activity.RESULT_OK, followGatewayLink(payment));
        await(TicketSuccessFragment.class);
        assertEquals("Nadia Rahman , your ticket is confirmed!\nPayment successful", text(R.id.main_message_text_view));
    }

    @Test
    public void ticketSuccessAsksForTheTransactionHoldsBackAndBooksAgain() {
        toOfflineBkashSuccess(27, "01911700007");
        // Verify with an empty transaction field only shows a toast.
        click(R.id.bkash_verify_button);
        assertEquals("Fill up all the field above", ShadowToast.getTextOfLatestToast());
        // Back on the success screen is held: after idling, the same fragment is still shown.
        main.onBackPressed();
        Backend.idleFor(50);
        assertTrue(current() instanceof TicketSuccessFragment);
        click(R.id.book_again_button);
        // Book again opens the main search with an empty previousFragmentId list.
        assertTrue(await(MainSearchFragment.class).getArguments().getIntegerArrayList("previousFragmentId").isEmpty());
    }

    @Test
    public void bkashVerificationIsRefusedWithTheServerMessage() {
        toOfflineBkashSuccess(28, "01911700008");
        String reference = text(R.id.reservationTextView);
        ((EditText) current().getView().findViewById(R.id.transaction_id_edit_text)).setText("8N7A6D5X4Q");
        click(R.id.bkash_verify_button);
        // Waits for the message dialog to replace the progress dialog.
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.message_type_text_view) != null);
        assertEquals("ERROR", dialogText(R.id.message_type_text_view));
        assertEquals("The bKash transaction 8N7A6D5X4Q could not be verified; reservation " + reference + " is not paid yet.",
                dialogText(R.id.message_text_view));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.retry_button).getVisibility());
        dialog.findViewById(R.id.cancel_button).performClick();
        Backend.idleFor(50);
        assertFalse(dialog.isShowing());
        assertTrue(current() instanceof TicketSuccessFragment);
    }

    @Test
    public void bookingWithAnOutdatedAppVersionOpensTheUpdateDialog() {
        toTicketDetails(29, "01911700009", COD);
        // Sets the installed version name to "0.9" before confirming, so the app's version check
        // sees an outdated app.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "0.9";
        click(R.id.confirm_reservation_button);
        // the progress dialog is an AlertDialog too: wait for the one with buttons
        until(() -> ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).getVisibility() == View.VISIBLE);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("A new version of the app is out.\nPlease update the app to keep booking tickets.\n", dialogText(android.R.id.message));
        assertEquals("Update", dialog.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        // The booking stops there: the ticket details screen stays.
        assertTrue(current() instanceof TicketDetailsFragment);
    }

    /**
     * Takes the offline card in the bKash method dialog, which is what makes the booking offline
     * here.
     */
    private void toOfflineBkashSuccess(int daysAhead, String mobile) {
        toTicketDetails(daysAhead, mobile, BKASH);
        click(R.id.confirm_reservation_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.cardView_pay_offline).performClick();
        await(TicketSuccessFragment.class);
    }

    /** Main search -> trip 101 -> a free cabin -> first boarding point -> passenger -> method -> continue. */
    private void toTicketDetails(int daysAhead, String mobile, int method) {
        // Each call launches a new activity; callers that need login or flags set them on this
        // activity afterwards.
        main = Backend.launch();
        Backend.pickCity(main, R.id.from_city_holder, "Dhaka");
        Backend.pickCity(main, R.id.to_city_holder, "Barishal");
        await(MainSearchFragment.class);
        click(R.id.change_journey_date_button);
        CalendarFragment calendar = await(CalendarFragment.class);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, daysAhead);
        calendar.onSelectedDayChange((CalendarView) view(R.id.calendar_view),
                day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        await(MainSearchFragment.class);
        click(R.id.main_search_button);

        await(BookTicketFragment.class);
        RecyclerView trips = view(R.id.book_ticket_recycler_view);
        until(() -> trips.getChildCount() > 0);
        int row = 0;
        while (!((BookTicketListAdapter) trips.getAdapter()).getItem(row).getTripRoute().getTripId().startsWith("101")) row++;
        tap(trips, row);

        await(FullSeatLayoutContainerFragment.class);
        // The seat grid fills after the page is shown, so the loop waits for an enabled cell.
        until(() -> freeCabin() != null);
        View cabinView = freeCabin();
        cabin = (SeatNumberData) cabinView.getTag();
        cabinView.performClick();
        // selectedSeats is a static list on FullSeatLayoutFragment; the wait holds until the one
        // click has landed in it.
        until(() -> FullSeatLayoutFragment.selectedSeats.size() == 1);
        click(R.id.done_button);
        await(SeatLayoutFragment.class);
        RecyclerView points = view(R.id.boarding_point_recycler_view);
        until(() -> points.getChildCount() > 0);
        tap(points, 0);

        await(PassengerInfoFragment.class);
        ListView rows = view(R.id.passenger_info_list_view);
        // Exactly one passenger row, matching the single cabin picked.
        until(() -> rows.getChildCount() == 1);
        ((EditText) rows.getChildAt(0).findViewById(R.id.full_name_edit_text)).setText("Nadia Rahman");
        rows.getChildAt(0).findViewById(R.id.female_radio_button).performClick();
        ((EditText) view(R.id.email_text_view)).setText("nadia@example.com");
        ((EditText) view(R.id.mobile_number_edit_text)).setText(mobile);
        click(R.id.agreement_check_box);
        click(R.id.continue_booking_button);

        paymentDetails();
        click(method);
        // Cash on delivery adds an address screen and brings back the payment details, whose
        // discount must be awaited again. Card goes through CardDetailsFragment, and bKash needs
        // no extra screen.
        if (method == COD) {
            await(CashOnDeliveryFragment.class);
            // The area spinner fills asynchronously; the address is typed only after it has a
            // selection.
            until(() -> ((Spinner) view(R.id.area_spinner)).getSelectedItem() != null);
            ((EditText) view(R.id.address_line_one_edit_text)).setText("House 5, Road 11");
            click(R.id.continue_booking_button);
            paymentDetails();
        } else if (method == CARD) {
            await(CardDetailsFragment.class);
        }
        click(R.id.continue_button);
        await(TicketDetailsFragment.class);
    }

    private void paymentDetails() {
        await(PaymentDetailsFragment.class);
        // the server's discount for the mobile number has come
        until(() -> view(R.id.tvDiscountMessage).getVisibility() == View.VISIBLE);
    }

    /**
     * Returns the first enabled cell of the grid on any FullSeatLayoutFragment that has a view, or
     * null if none is free yet, so it can drive a wait.
     */
    private View freeCabin() {
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof FullSeatLayoutFragment && page.getView() != null) {
                GridView grid = page.getView().findViewById(R.id.grid_view);
                for (int i = 0; i < grid.getChildCount(); i++) {
                    if (grid.getChildAt(i).isEnabled()) return grid.getChildAt(i);
                }
            }
        }
        return null;
    }

    /**
     * Used where confirm leads straight to the success screen, as for cash on delivery and offline
     * bKash.
     */
    private void confirm() {
        click(R.id.confirm_reservation_button);
        await(TicketSuccessFragment.class);
    }

    /** PaymentActivity as the confirm step starts it, on the gateway page of the payment id. */
    private PaymentActivity openPayment() {
        // the launcher's start of MainAppActivity may still be listed first
        until(() -> (started = shadowOf(main).getNextStartedActivityForResult()) != null
                && started.intent.getComponent().getClassName().equals(PaymentActivity.class.getName()));
        // setup runs the activity through create, start and resume with the captured intent, as
        // the system would when starting it.
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        // The WebView must have been told to load the gateway page of this payment id.
        assertEquals(gatewayUrl(), shadowOf((WebView) payment.findViewById(R.id.payment_web_view)).getLastLoadedUrl());
        return payment;
    }

    /** Robolectric's WebView loads nothing: the page is fetched and its link followed as the WebView would. */
    private int followGatewayLink(PaymentActivity payment) {
        Matcher link = Pattern.compile("href=\"(/[^\"]+)\"").matcher(get(gatewayUrl()));
        assertTrue(link.find());
        String next = gatewayUrl().replaceFirst("/launch/.*", "") + link.group(1).replace("&amp;", "&");
        get(next);
        WebView web = payment.findViewById(R.id.payment_web_view);
        // Tells the activity's WebViewClient that the new page started, which is where the payment
        // screen decides its result and finishes.
        shadowOf(web).getWebViewClient().onPageStarted(web, next, null);
        return returnResult(payment);
    }

    private int returnResult(PaymentActivity payment) {
        // The result only counts once the payment screen is finishing.
        assertTrue(payment.isFinishing());
        // Delivers the payment screen's result code to main as the answer to the started intent,
        // so main reacts as it would on a real return.
        shadowOf(main).receiveResult(started.intent, shadowOf(payment).getResultCode(), null);
        return shadowOf(payment).getResultCode();
    }

    private TicketSuccessItem item() {
        // The booking that the confirm step put into the payment intent.
        return started.intent.getParcelableExtra(Constant.TAG_TICKET_SUCCESS_DATA);
    }

    private String gatewayUrl() {
        return System.getProperty("launch.base.url") + "/payment/gateway?payment_id=" + item().getPaymentId();
    }

    private static String get(String url) {
        // Reads the whole reply body as UTF-8. An IOException becomes an AssertionError, so
        // callers fail the test without declaring it.
        try (java.io.InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private <T extends Fragment> T await(Class<T> type) {
        // Waits until the fragment container holds this type and its view exists, so later
        // findViewById calls have a view to search.
        until(() -> type.isInstance(current()) && current().getView() != null);
        return type.cast(current());
    }

    private static void until(java.util.function.BooleanSupplier condition) {
        // Idles through Backend until the condition holds, with 15000 as the limit.
        Backend.idleUntil(condition, 15000);
    }

    private <T extends View> T view(int id) {
        return current().getView().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // Lets the click's work run before the caller looks at the screen.
        Backend.idleFor(20);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static void tap(RecyclerView list, int position) {
        // Scrolls first so the row is laid out; findViewByPosition would otherwise return null for
        // a row off screen.
        list.scrollToPosition(position);
        Backend.idleFor(20);
        Backend.tap(list, list.getLayoutManager().findViewByPosition(position));
    }
}
