/*
 * Drives the booking flow under Robolectric from the launched main activity through search, trip,
 * seat and boarding point choice to the passenger screen. It then goes on to payment details and
 * each payment method, and checks validation toasts and the six-amount price breakdown.
 * toPassengers() sets the main field and every other helper reads views through it, so
 * toPassengers() must run first in each test. toPayment() adds the passengers and continues, then
 * waits in awaitPaymentDetails() until the payment screen's dialog has closed. Amounts are
 * compared as breakdown() strings in English two-decimal form, and each test books with its own
 * mobile number.
 */
package com.rennevio.launch.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rennevio.launch.consumer.activity.MainAppActivity;
import com.rennevio.launch.consumer.database.DataBaseOpenHelper;
import com.rennevio.launch.consumer.fragment.*;
import com.rennevio.launch.consumer.fragment.item.SSLPaymentData;
import com.rennevio.launch.consumer.fragment.item.SeatNumberData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;

/**
 * Passengers (id 11), payment details (12), cash on delivery (13), card (18) and internet banking
 * (19), reached from the start. Trip 101 (Kirtonkhola, Dhaka to Barishal): a single cabin (SN)
 * costs 900 with a route discount of 50, a double (DN) 1700 with 100; the fee is 20 a cabin,
 * bKash takes 1.85 percent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PaymentDetailsTest {

    /**
     * Set by toPassengers() through Backend.launch(). It is null until then, so no helper below
     * can run before it.
     */
    private MainAppActivity main;

    /**
     * Returned as Object so callers can test it with instanceof against any fragment class, or
     * cast it, as the date step does.
     */
    private Object current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    /**
     * Idles 50 after each click so that work posted by the click, such as a fragment change, can
     * run before the next step reads views.
     */
    private void click(int id) {
        view(id).performClick();
        Backend.idleFor(50);
    }

    /**
     * Sets the text directly, with no focus or key events; only listeners reacting to the text
     * change see it.
     */
    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Fare, fee, cash on delivery fee, gateway fee, discount and total, two decimals each. */
    private String breakdown() {
        // Collects the six amounts in the order of the ids below, each with a leading space; the
        // trim removes the first space.
        String amounts = "";
        for (int id : new int[]{R.id.ticket_fare_text_view, R.id.rennevio_fee_text_view, R.id.cash_on_delivery_fee_text_view,
                R.id.payment_gateway_fee_text_view, R.id.discount_text_view, R.id.total_payment_text_view}) {
            // Float.parseFloat ignores the space left after removing the taka sign, so "৳ 920.00"
            // gives 920.0. It accepts only a point as decimal separator, and Locale.ENGLISH
            // formats back with a point, so the result does not depend on the default locale.
            amounts += String.format(Locale.ENGLISH, " %.2f", Float.parseFloat(text(id).replace("৳", "")));
        }
        return amounts.trim();
    }

    /**
     * A calendar the given number of days from now, keeping the current time of day.
     */
    private static Calendar day(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return day;
    }

    /**
     * From the start to the passenger screen: Dhaka to {@code to} in {@code days}, the operator's
     * trip, free cabins of the class (any if null) on the first floor, the first boarding point.
     */
    private void toPassengers(String to, int days, String operator, String cabinClass, int cabins) {
        // Relaunches the activity, so each call starts from a fresh main screen and replaces main.
        main = Backend.launch();
        Backend.pickCity(main, R.id.from_city_holder, "Dhaka");
        Backend.pickCity(main, R.id.to_city_holder, to);
        click(R.id.change_journey_date_button);
        Calendar day = day(days);
        ((CalendarFragment) current()).onSelectedDayChange(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        Backend.idleFor(50);
        click(R.id.main_search_button);

        RecyclerView trips = view(R.id.book_ticket_recycler_view);
        // A one-element array, because the lambda below may capture only effectively final locals
        // but has to store the row it finds.
        View[] trip = new View[1];
        Backend.idleUntil(() -> {
            for (int i = 0; i < trips.getChildCount(); i++) {
                TextView name = trips.getChildAt(i).findViewById(R.id.bus_operator_name_text_view);
                // Every child is checked on each poll, and a later match overwrites an earlier
                // one, so with two rows for the same operator the lower one is tapped. Only rows
                // laid out on screen are examined.
                trip[0] = operator.contentEquals(name.getText()) ? trips.getChildAt(i) : trip[0];
            }
            return trip[0] != null;
        }, 10000);
        Backend.tap(trips, trip[0]);

        // Waits until the seat grid exists and holds cells, for up to 10000.
        Backend.idleUntil(() -> view(R.id.grid_view) != null && ((GridView) view(R.id.grid_view)).getChildCount() > 0, 10000);
        GridView floor = view(R.id.grid_view);
        // Picks cabins one at a time. Each pass clicks the first enabled cell of the wanted class
        // not yet in the static FullSeatLayoutFragment.selectedSeats, then waits until that list
        // holds n entries before looking for the next. With a null cabinClass, any class
        // qualifies.
        for (int n = 1; n <= cabins; n++) {
            for (int i = 0; i < floor.getChildCount(); i++) {
                SeatNumberData seat = (SeatNumberData) floor.getChildAt(i).getTag();
                if (floor.getChildAt(i).isEnabled() && (cabinClass == null || cabinClass.equals(seat.getCabinShortName()))
                        && !FullSeatLayoutFragment.selectedSeats.contains(seat)) {
                    floor.getChildAt(i).performClick();
                    break;
                }
            }
            // The loop variable n changes on each pass and cannot be captured by the lambda, so it
            // is copied into a final local.
            int count = n;
            Backend.idleUntil(() -> FullSeatLayoutFragment.selectedSeats.size() == count, 10000);
        }
        click(R.id.done_button);

        // Takes the first boarding point once the list has rows; the check below fails the test
        // unless this lands on the passenger screen.
        RecyclerView points = view(R.id.boarding_point_recycler_view);
        Backend.idleUntil(() -> points.getChildCount() > 0, 5000);
        Backend.tap(points, points.getChildAt(0));
        assertTrue(current() instanceof PassengerInfoFragment);
    }

    /**
     * Returns row i of the passenger list; getChildAt sees only rows that are laid out.
     */
    private TextView row(int i, int id) {
        return ((ListView) view(R.id.passenger_info_list_view)).getChildAt(i).findViewById(id);
    }

    /** Every cabin's row (the first with the name), e-mail, mobile and agreement. */
    private void fillPassengers(String name, String mobile) {
        // Only the first row gets the given name and male; every further row gets Rina Begum and
        // female, which the first test checks again after coming back.
        for (int i = 0; i < ((ListView) view(R.id.passenger_info_list_view)).getChildCount(); i++) {
            row(i, R.id.full_name_edit_text).setText(i == 0 ? name : "Rina Begum");
            row(i, i == 0 ? R.id.male_radio_button : R.id.female_radio_button).performClick();
        }
        // Fills the contact e-mail and mobile below the list. The agreement box is set checked
        // without a click.
        type(R.id.email_text_view, "karim@example.com");
        type(R.id.mobile_number_edit_text, mobile);
        ((CheckBox) view(R.id.agreement_check_box)).setChecked(true);
    }

    /**
     * Runs the whole path to payment details: Kirtonkhola Shipping Lines to Barishal, days ahead,
     * with the given number of cabins of the given class.
     */
    private void toPayment(int days, String cabinClass, int cabins, String name, String mobile) {
        toPassengers("Barishal", days, "Kirtonkhola Shipping Lines", cabinClass, cabins);
        fillPassengers(name, mobile);
        click(R.id.continue_booking_button);
        awaitPaymentDetails();
    }

    /** Until the server's discount has come in. */
    private void awaitPaymentDetails() {
        // Waits up to 10000 for two conditions at once. The fragment must be payment details, and
        // the latest dialog, which that screen shows while the discount is fetched, must no longer
        // show; only then are the amounts final.
        Backend.idleUntil(() -> current() instanceof PaymentDetailsFragment && !ShadowDialog.getLatestDialog().isShowing(), 10000);
    }

    /**
     * Clicks continue and compares the newest toast; the test below uses it to trace the screen's
     * checks in the order they run.
     */
    private void continueGives(String toast) {
        click(R.id.continue_booking_button);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passengersGoOnToPaymentDetailsAndComeBackFilledIn() {
        // Books two single cabins 20 days ahead, so the passenger list has two rows.
        toPassengers("Barishal", 20, "Kirtonkhola Shipping Lines", "SN", 2);
        // Barishal is reached without a passport, so the field stays hidden.
        assertEquals(View.GONE, row(0, R.id.passport_edit_text).getVisibility());
        // The second picked seat's number must appear in the second row, so rows follow the order
        // in which seats were picked.
        String cabin = ((SeatNumberData) FullSeatLayoutFragment.selectedSeats.get(1)).getSeatNumber();
        assertTrue(row(1, R.id.cabin_text_view).getText().toString().contains(cabin));

        // The terms open here as a dialog over the passenger screen, and its back button dismisses
        // the dialog.
        click(R.id.terms_condition_button);
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(text(terms, R.id.general_terms_text_view).startsWith("These terms"));
        assertTrue(text(terms, R.id.communication_policy_text_view).startsWith("We use"));
        terms.findViewById(R.id.back_button).performClick();
        assertFalse(terms.isShowing());

        fillPassengers("Abdul Karim", "01966100001");
        // The first passenger's name is the contact person's too.
        assertEquals("Abdul Karim", text(R.id.contact_person_edit_text));
        // Continuing carries the first passenger's name into the payment screen's full-name field.
        click(R.id.continue_booking_button);
        assertEquals("Abdul Karim", text(R.id.full_name_text_view));

        // Back from payment details must restore the passenger screen with every entry, the second
        // row's name and gender included.
        main.onBackPressed();
        Backend.idleFor(100);
        assertEquals("Abdul Karim", text(R.id.contact_person_edit_text));
        assertEquals("01966100001", text(R.id.mobile_number_edit_text));
        assertTrue(((CheckBox) view(R.id.agreement_check_box)).isChecked());
        assertEquals("Rina Begum", row(1, R.id.full_name_edit_text).getText().toString());
        assertTrue(((RadioButton) row(1, R.id.female_radio_button)).isChecked());
    }

    @Test
    public void kolkataPassengerEntriesAndPassportMissingOrInvalidGiveTheirToasts() {
        // Starts three days ahead and moves one day at a time to the first Tuesday or Friday, the
        // day searched for the Padma Sea Lines trip to Kolkata.
        int days = 3;
        while (day(days).get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY && day(days).get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY) {
            days++;
        }
        toPassengers("Kolkata", days, "Padma Sea Lines", "SN", 1);
        // The toasts follow the order of the checks: passenger rows first (name and gender, then
        // passport), then the contact fields, then the agreement, then the mobile number, then the
        // e-mail.
        continueGives("You must Fill up all the Passengers info");
        row(0, R.id.full_name_edit_text).setText("Abdul Karim");
        row(0, R.id.male_radio_button).performClick();
        continueGives("You must Fill up all the Passengers info");
        // On the Kolkata trip a row counts as filled only once its passport is entered.
        row(0, R.id.passport_edit_text).setText("BX0123456");
        continueGives("All the field above must be filled.");
        type(R.id.email_text_view, "karim@example.com");
        type(R.id.mobile_number_edit_text, "01466100002");
        continueGives("You must Agree with our terms and conditions.");
        ((CheckBox) view(R.id.agreement_check_box)).setChecked(true);
        // 01466100002 is refused here, while 01966100002 passes below.
        continueGives("Enter a Valid mobile number.");
        type(R.id.mobile_number_edit_text, "01966100002");
        type(R.id.email_text_view, "karim@example");
        continueGives("Enter a Valid email address.");
        // A domain of several parts is a valid address too.
        type(R.id.email_text_view, "karim@mail.example.com.bd");
        click(R.id.continue_booking_button);
        assertTrue(current() instanceof PaymentDetailsFragment);
    }

    @Test
    public void breakdownWithServerDiscountThenBkashFee() {
        // Two single cabins 22 days ahead give a fare of 2 × 900 = 1800, a fee of 2 × 20 = 40, a
        // discount of 2 × 50 = 100 and a total of 1800 + 40 − 100 = 1740.
        toPayment(22, "SN", 2, "Abdul Karim", "01966100011");
        // Two cabins; the mobile number's first order, so the server grants the route discount.
        assertEquals("1800.00 40.00 0.00 0.00 100.00 1740.00", breakdown());
        assertEquals(View.VISIBLE, view(R.id.tvDiscountMessage).getVisibility());
        // Cash on delivery and internet banking are both open 22 days before departure.
        assertTrue(view(R.id.cash_on_delivery_button).isEnabled() && view(R.id.internet_banking_button).isEnabled());

        // 1740 grossed up by 1.85 percent is 1772.80, rounded up to 1773.
        click(R.id.mobile_banking_button);
        assertEquals(View.VISIBLE, view(R.id.relativeLayout_payment_gateway).getVisibility());
        // The gateway fee line shows the difference, 1773 − 1740 = 33, while fare, fee and
        // discount are unchanged.
        assertEquals("1800.00 40.00 0.00 33.00 100.00 1773.00", breakdown());
    }

    @Test
    public void methodsOpenByHoursBeforeDepartureAndActiveFlag() {
        // One cabin of any class, one day ahead, for the payment method rules below.
        toPassengers("Barishal", 1, "Kirtonkhola Shipping Lines", null, 1);
        ContentValues inactive = new ContentValues();
        inactive.put(DataBaseOpenHelper.COLUMN_PAYMENT_METHOD_ACTIVE, 0);
        // Marks Internet Banking inactive in the local payment method table before the payment
        // screen is built, so that screen reads the changed flag.
        new DataBaseOpenHelper(main).getWritableDatabase().update(DataBaseOpenHelper.TABLE_PAYMENT_METHOD, inactive,
                DataBaseOpenHelper.COLUMN_PAYMENT_METHOD_NAME + " = ?", new String[]{"Internet Banking"});
        fillPassengers("Abdul Karim", "01966100013");
        click(R.id.continue_booking_button);
        awaitPaymentDetails();
        // Tomorrow evening is within cash on delivery's 48 hours, not within the card's 3; bKash is
        // open through the handshake's bKash flags; internet banking is switched off.
        assertFalse(view(R.id.cash_on_delivery_button).isEnabled());
        assertTrue(view(R.id.credit_or_debit_card_button).isEnabled());
        assertTrue(view(R.id.mobile_banking_button).isEnabled());
        assertFalse(view(R.id.internet_banking_button).isEnabled());
    }

    /**
     * Types the code, taps apply and waits for a showing dialog that has a message type view,
     * which tells the result dialog apart from any other dialog shown meanwhile. Returns that
     * result dialog.
     */
    private Dialog applyCoupon(String code) {
        type(R.id.fragment_payment_details_coupon_code_et, code);
        click(R.id.fragment_payment_details_coupon_apply_bt);
        Backend.idleUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.message_type_text_view) != null, 10000);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void couponRefusedThenAcceptedLocksFieldAndChangesTotal() {
        // One double cabin gives a fare of 1700, a fee of 20, a route discount of 100 and a total
        // of 1620.
        toPayment(24, "DN", 1, "Abdul Karim", "01966100014");
        // Apply with an empty code field gives only this toast.
        click(R.id.fragment_payment_details_coupon_apply_bt);
        assertEquals("Fill up all the coupon code field", ShadowToast.getTextOfLatestToast());

        Dialog dialog = applyCoupon("EID200");
        assertEquals("ERROR", text(dialog, R.id.message_type_text_view));
        assertEquals("The coupon EID200 has expired.", text(dialog, R.id.message_text_view));
        // After a refused coupon, the field and apply button stay usable, and the total keeps the
        // route discount.
        dialog.findViewById(R.id.cancel_button).performClick();
        assertTrue(view(R.id.fragment_payment_details_coupon_apply_bt).isEnabled());
        assertEquals("1700.00 20.00 0.00 0.00 100.00 1620.00", breakdown());

        dialog = applyCoupon("RIVER50");
        assertEquals("SUCCESS", text(dialog, R.id.message_type_text_view));
        // The accepted coupon is worth 50, so the total becomes 1700 + 20 − 50 = 1670.
        assertEquals("50", text(dialog, R.id.discount_amount_text_view));
        // Once a coupon is accepted, the code field and apply button are disabled, so a second
        // code cannot be applied.
        assertFalse(view(R.id.fragment_payment_details_coupon_code_et).isEnabled());
        assertFalse(view(R.id.fragment_payment_details_coupon_apply_bt).isEnabled());
        // The coupon replaces the route discount.
        assertEquals("1700.00 20.00 0.00 0.00 50.00 1670.00", breakdown());
    }

    @Test
    public void cashOnDeliveryAddressComesBackWithTheAreaFee() {
        // One single cabin with a three-word name. The cash on delivery form splits it at the last
        // space into Abdul Karim and Sheikh.
        toPayment(25, "SN", 1, "Abdul Karim Sheikh", "01966100015");
        click(R.id.cash_on_delivery_button);
        Spinner cities = view(R.id.city_spinner);
        Spinner areas = view(R.id.area_spinner);
        // Ten cities, with Dhaka selected first and five areas listed for it.
        assertEquals(10, cities.getCount());
        assertEquals("Dhaka", cities.getSelectedItem().toString());
        assertEquals(5, areas.getCount());
        assertEquals("Abdul Karim", text(R.id.first_name_edit_text));
        assertEquals("Sheikh", text(R.id.last_name_edit_text));

        // Index 2 is the city whose only area is Bhola Sadar. After the idle, changing the city
        // has refilled the area spinner.
        cities.setSelection(2);
        Backend.idleFor(50);
        assertEquals("Bhola Sadar", areas.getSelectedItem().toString());
        assertEquals(1, areas.getCount());
        // The form's own total is 900 + 20 + 50 delivery fee − 50 discount = 920.
        assertEquals("৳ 920.00", text(R.id.total_payment_text_view));
        type(R.id.address_line_one_edit_text, "12 Sadar Road");
        // Continue returns to payment details with cash on delivery selected and the 50 delivery
        // fee in the breakdown.
        click(R.id.continue_booking_button);
        awaitPaymentDetails();
        assertTrue(view(R.id.cash_on_delivery_button).isSelected());
        assertEquals("900.00 20.00 50.00 0.00 50.00 920.00", breakdown());
    }

    @Test
    public void cashOnDeliveryChecksRequiredFieldsAndAlternateMobile() {
        // A one-word name leaves the form's last name empty.
        toPayment(25, "SN", 1, "Karim", "01966100016");
        // as a handshake that gives Bhola no delivery area stores it
        new DataBaseOpenHelper(main).getWritableDatabase().delete(DataBaseOpenHelper.TABLE_COD_COVERAGE,
                DataBaseOpenHelper.COLUMN_COD_CITY_ID + " = ?", new String[]{"3"});
        click(R.id.cash_on_delivery_button);
        assertEquals("", text(R.id.last_name_edit_text));
        // Continue toasts while the address and last name are missing, and the address alone is
        // not enough.
        continueGives("Fill up the fields");
        type(R.id.address_line_one_edit_text, "House 4, Road 7");
        continueGives("Fill up the fields");
        type(R.id.last_name_edit_text, "Sheikh");
        // The ten-digit alternate number 0196610001 is refused; the eleven-digit 01966100026 is
        // accepted further down.
        type(R.id.alternate_contact_number_edit_text, "0196610001");
        continueGives("Mobile number is not valid");
        ((Spinner) view(R.id.city_spinner)).setSelection(2);
        Backend.idleFor(50);
        // After the deletion above, the city at index 2 has no coverage, so cash on delivery is
        // refused there.
        continueGives("Sorry Cash on Delivery isn't available in your city");
        ((Spinner) view(R.id.city_spinner)).setSelection(0);
        Backend.idleFor(50);
        // Back on Dhaka at index 0, the form is still showing until a valid alternate number is
        // given.
        assertTrue(current() instanceof CashOnDeliveryFragment);
        type(R.id.alternate_contact_number_edit_text, "01966100026");
        click(R.id.continue_booking_button);
        awaitPaymentDetails();
    }

    @Test
    public void cardAndInternetBankingBankChargeThenTicketDetails() {
        // One single cabin gives 900 fare, 20 fee and 50 discount, so the base total is 870.
        toPayment(26, "SN", 1, "Abdul Karim", "01966100017");
        click(R.id.credit_or_debit_card_button);
        // Three cards are offered, and the first one is priced before any selection.
        assertEquals(3, ((Spinner) view(R.id.card_spinner)).getCount());
        // Visa, 2.5 percent on 870: 892.31 rounded up to 893.
        assertEquals("900.00 20.00 0.00 23.00 50.00 893.00", breakdown());
        ((Spinner) view(R.id.card_spinner)).setSelection(2);
        Backend.idleFor(50);
        // The card at index 2 charges more: 902 − 870 = 32.
        assertEquals("900.00 20.00 0.00 32.00 50.00 902.00", breakdown());

        // Back to payment details, waiting again for its dialog to close before the next method is
        // chosen.
        main.onBackPressed();
        awaitPaymentDetails();
        click(R.id.internet_banking_button);
        assertEquals(3, ((Spinner) view(R.id.bank_spinner)).getCount());
        ((Spinner) view(R.id.bank_spinner)).setSelection(2);
        Backend.idleFor(50);
        // The bank at index 2 adds 18, so the total is 870 + 18 = 888.
        assertEquals("900.00 20.00 0.00 18.00 50.00 888.00", breakdown());
        click(R.id.continue_button);
        assertTrue(current() instanceof TicketDetailsFragment);
        // Continue leads to ticket details, which carries an SSLPaymentData under the argument key
        // parcelableFragmentItem.
        assertTrue(((Fragment) current()).getArguments().getParcelable("parcelableFragmentItem") instanceof SSLPaymentData);
    }

    @Test
    public void commaDecimalLocaleGoesThroughEveryPaymentScreenToTicketDetails() {
        // Saves the default locale, then switches it to Germany, where the decimal separator is a
        // comma; finally restores it, so later tests run under the original locale.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            toPayment(27, "SN", 1, "Abdul Karim", "01966100018");
            // breakdown() would throw NumberFormatException if a screen wrote a comma, so each
            // matching breakdown also shows that the amounts are written with a point.
            assertEquals("900.00 20.00 0.00 0.00 50.00 870.00", breakdown());
            click(R.id.cash_on_delivery_button);
            // Cash on delivery is opened only until its area spinner has a selection, then left
            // with back.
            Backend.idleUntil(() -> ((Spinner) view(R.id.area_spinner)).getSelectedItem() != null, 5000);
            main.onBackPressed();
            awaitPaymentDetails();
            click(R.id.credit_or_debit_card_button);
            assertEquals("900.00 20.00 0.00 23.00 50.00 893.00", breakdown());
            main.onBackPressed();
            awaitPaymentDetails();
            click(R.id.internet_banking_button);
            ((Spinner) view(R.id.bank_spinner)).setSelection(2);
            Backend.idleFor(50);
            assertEquals("900.00 20.00 0.00 18.00 50.00 888.00", breakdown());
            click(R.id.continue_button);
            // Ticket details show 870.00 as base fare, the total before the bank's 18.
            assertEquals("৳ 870.00", text(R.id.base_fare_text_view));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
