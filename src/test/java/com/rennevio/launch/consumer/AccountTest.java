/*
 * Robolectric tests that drive sign-up, log-in and the My Trips screens from the main screen's
 * slide menu against a local LaunchServer. Each test creates its starting user and bookings by
 * posting forms to the server over HTTP. It then clicks through the real activities and idles
 * through Backend until a condition holds or a time limit runs out. Results are checked through
 * toasts, snackbars, dialogs, visible row texts and UserStatus, the stored log-in state. Mobile
 * numbers differ between tests, so registrations on the shared server do not collide.
 */
package com.rennevio.launch.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennevio.launch.consumer.activity.LoginActivity;
import com.rennevio.launch.consumer.activity.MainAppActivity;
import com.rennevio.launch.consumer.activity.SignUpActivity;
import com.rennevio.launch.consumer.api.data.item.user.UserStatus;
import com.rennevio.launch.consumer.fragment.TripDetailsHistoryFragment;
import com.rennevio.launch.server.LaunchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Sign up, log in and my trips, from the main screen's slide menu against stubs/server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountTest {

    @Test
    public void logInFromTheSlideMenuShowsTheUserInTheMenu() throws Exception {
        // register returns the user_id chosen by the server, so the test can compare it with the
        // id the app stores after logging in.
        String userId = register("Nasima Akter Khan", "01918080101");
        MainAppActivity main = Backend.launch();
        // Before log-in the profile row invites to log in and the My Trips item is hidden.
        assertEquals("Log in", text(main.findViewById(R.id.profile_text_view)));
        assertEquals(View.GONE, main.findViewById(R.id.my_trips_menu_item).getVisibility());

        // A successful log-in finishes LoginActivity; logIn has already resumed the main screen by
        // the time it returns.
        assertTrue(logIn(main, "01918080101", "river123").isFinishing());
        assertEquals("Logged in successfully.", ShadowToast.getTextOfLatestToast());
        UserStatus status = new UserStatus(main);
        assertTrue(status.isLogin());
        assertEquals(userId, status.getUser_id());
        assertEquals("01918080101", status.getUser_mobile());
        // The menu shows the new name only after the resume inside logIn.
        assertEquals("Nasima Akter Khan", text(main.findViewById(R.id.profile_text_view)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_trips_menu_item).getVisibility());
    }

    @Test
    public void refusedLogInShowsTheServerMessageAndStaysLoggedOut() throws Exception {
        register("Rafiq Islam", "01918080102");
        MainAppActivity main = Backend.launch();

        // The password differs by one character from the "river123" that register sets, so the
        // server refuses it.
        LoginActivity login = logIn(main, "01918080102", "river124");
        assertFalse(login.isFinishing());
        // The trailing newline is part of the text the snackbar shows for the server's refusal.
        assertEquals("Wrong mobile number or password.\n", snackbar(login));
        assertFalse(new UserStatus(main).isLogin());
        assertEquals("Log in", text(main.findViewById(R.id.profile_text_view)));
    }

    @Test
    public void signUpFromTheLogInLinkRegistersAndLogsIn() {
        MainAppActivity main = Backend.launch();
        SignUpActivity signUp = openSignUp(main);

        // The name has two spaces in a row; the stored name checked below has one.
        fill(signUp, "Karim  Uddin", "01918080103", "secret7", "secret7", true);
        Backend.idleUntil(signUp::isFinishing, 10000);
        assertEquals("Signed Up successfully.", ShadowToast.getTextOfLatestToast());
        UserStatus status = new UserStatus(main);
        assertTrue(status.isLogin());
        assertEquals("Karim Uddin", status.getUser_full_name());
        assertEquals("01918080103", status.getUser_mobile());
        // The main screen refreshes its profile text only when it resumes, as after returning from
        // another activity.
        resume(main);
        assertEquals("Karim Uddin", text(main.findViewById(R.id.profile_text_view)));
    }

    @Test
    public void signUpOfflineThenTryAgainSendsTheForm() {
        MainAppActivity main = Backend.launch();
        SignUpActivity signUp = openSignUp(main);
        ConnectivityManager connectivity = (ConnectivityManager) signUp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the form is not sent, and the no-internet dialog appears instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        fill(signUp, "Lipi Das", "01918080109", "secret7", "secret7", true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.no_internet_connection), text(dialog.findViewById(android.R.id.message)));

        // The network is restored before the positive button is pressed; otherwise the retry would
        // find no network again.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.idleUntil(signUp::isFinishing, 10000);
        assertEquals("Lipi Das", new UserStatus(main).getUser_full_name());
        assertEquals("01918080109", new UserStatus(main).getUser_mobile());
    }

    @Test
    public void signUpFormRulesGiveTheirToastsAndLeadBackToLogIn() throws Exception {
        register("Taken Number", "01918080104");
        MainAppActivity main = Backend.launch();
        SignUpActivity signUp = openSignUp(main);
        // name63 is 63 characters, the longest name the form accepts; name63 + "a" is 64 and gets
        // the name toast.
        String name63 = new String(new char[63]).replace('\0', 'a'), m = "01918080105", pw = "secret7";
        String badName = "Enter a name which is less than 64 characters.", badMobile = "Enter a valid mobile number.";
        // Each row holds the name, mobile number, password, confirmation, agreement box and the
        // toast expected for that form.
        Object[][] cases = {
                {"   ", m, pw, pw, true, badName},
                {name63 + "a", m, pw, pw, true, badName},
                {name63, "01212345678", pw, pw, true, badMobile},
                {"Mina", "+8801918080105", pw, pw, true, badMobile},
                {"Mina", m, "short", "short", true, "Your password must contain minimum 6 characters and Maximum 20 characters"},
                {"Mina", m, pw, "secret8", true, "Both Password didn't matched."},
                {"Mina", m, pw, pw, false, "You must agree with the Terms and Conditions."},
        };
        for (Object[] c : cases) {
            fill(signUp, (String) c[0], (String) c[1], (String) c[2], (String) c[3], (Boolean) c[4]);
            // The message names the row's name and number, so a failing row can be identified.
            assertEquals(c[0] + " " + c[1], c[5], ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected forms logged anyone in.
        assertFalse(new UserStatus(main).isLogin());

        // This number was registered at the start of the test, so the server refuses it with a
        // snackbar and the screen stays open.
        fill(signUp, "Mina", "01918080104", "secret7", "secret7", true);
        assertEquals("The mobile number 01918080104 is already registered.\n", snackbar(signUp));
        assertFalse(signUp.isFinishing());
        assertFalse(new UserStatus(main).isLogin());

        // Both the back button and the sign-in link start LoginActivity; started consumes one
        // started intent per call, in order.
        signUp.findViewById(R.id.back_button).performClick();
        started(signUp, LoginActivity.class);
        signUp.findViewById(R.id.sign_in_activity_transfer_button).performClick();
        started(signUp, LoginActivity.class);
        assertTrue(signUp.isFinishing());
    }

    @Test
    public void myTripsListsTheUsersTripsWithTotalAndSorts() throws Exception {
        String userId = register("Selina Haque", "01918080106");
        // Trip 102 is booked 94 days ahead and trip 101 95 days ahead, both for this user, so the
        // upcoming tab holds exactly these two.
        JsonObject padma = book("102", 94, "2003", "bkash", userId);
        JsonObject kirtonkhola = book("101", 95, "1003", "bkash", userId);
        MainAppActivity main = Backend.launch();
        logIn(main, "01918080106", "river123");

        TripDetailsHistoryFragment upcoming = openMyTrips(main, 1);
        // The total counts the user's upcoming trips.
        assertEquals("2", text(upcoming.getView().findViewById(R.id.total_trip_list_text_view)));
        String k = "Kirtonkhola Shipping Lines", p = "Padma Sea Lines";
        awaitOperators(upcoming, p, k);
        // Before any sort button is pressed, the trip booked 94 days ahead comes first.
        assertEquals(Arrays.asList(pnr(padma), pnr(kirtonkhola)), rows(upcoming, R.id.trip_pnr_text_view));
        assertEquals("Dhaka - Barishal", rows(upcoming, R.id.bus_type_text_view).get(0));
        // The fare is the order's order_value with two decimals after the taka sign, for example
        // "1500" shows as "৳ 1500.00".
        assertEquals(String.format("৳ %.2f", Float.parseFloat(padma.get("order_value").getAsString())),
                rows(upcoming, R.id.ticket_price_new_text_view).get(0));
        LocalDate day = LocalDate.now().plusDays(94);
        String when = rows(upcoming, R.id.trip_time_text_view).get(0);
        // Only the start and the end of the time text are checked, so the part between the day
        // number and the year is not pinned.
        assertTrue(when, when.startsWith(day.format(DateTimeFormatter.ofPattern("EEE, d", Locale.US))));
        assertTrue(when, when.endsWith(day.getYear() + " at 09:00 PM"));

        View operator = upcoming.getView().findViewById(R.id.operation_sort_button);
        View departure = upcoming.getView().findViewById(R.id.departure_sort_button);
        // The first press of a sort button sorts ascending and the next press flips it. The
        // operator names therefore go alphabetical first, then reversed.
        operator.performClick();
        awaitOperators(upcoming, k, p);
        operator.performClick();
        awaitOperators(upcoming, p, k);
        departure.performClick();
        awaitOperators(upcoming, k, p);
        departure.performClick();
        awaitOperators(upcoming, p, k);
    }

    @Test
    public void myTripsSplitsUpcomingAndCancelledBookingsOfTheUser() throws Exception {
        String userId = register("Jamal Sarkar", "01918080107");
        // Both orders are for this user. The second is paid by card and then failed through
        // /payment/fail, which should move it to the cancelled tab.
        JsonObject upcomingOrder = book("101", 96, "1004", "bkash", userId);
        JsonObject cancelledOrder = book("101", 96, "1005", "card", userId);
        request("/payment/fail?payment_id=" + cancelledOrder.get("payment_id").getAsString(), null);
        // A booking without user_id belongs to no user and must appear in none of the tabs.
        book("101", 96, "1006", "bkash", null);
        MainAppActivity main = Backend.launch();
        logIn(main, "01918080107", "river123");

        TripDetailsHistoryFragment upcoming = openMyTrips(main, 1);
        TabLayout tabs = main.findViewById(R.id.trip_history_tab_layout);
        assertEquals("Past Trips", tabs.getTabAt(0).getText());
        assertEquals("Upcoming Trips", tabs.getTabAt(1).getText());
        assertEquals("Cancelled Trips", tabs.getTabAt(2).getText());
        assertEquals(Arrays.asList(pnr(upcomingOrder)), rows(upcoming, R.id.trip_pnr_text_view));

        View past = tab(main, 0).getView();
        // The past tab loads on its own, so the test waits for its total to read "0" before
        // checking the empty-list text.
        Backend.idleUntil(() -> "0".equals(text(past.findViewById(R.id.total_trip_list_text_view))), 10000);
        assertEquals(View.VISIBLE, past.findViewById(R.id.no_result_text_view).getVisibility());

        assertEquals(Arrays.asList(pnr(cancelledOrder)), rows(openMyTrips(main, 2), R.id.trip_pnr_text_view));
    }

    @Test
    public void myTripsWithoutNetworkShowsTheDialogAndTriesAgain() throws Exception {
        JsonObject order = book("102", 97, "2004", "bkash", register("Rokeya Begum", "01918080108"));
        MainAppActivity main = Backend.launch();
        logIn(main, "01918080108", "river123");
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The network is removed only after log-in, so only the My Trips request sees no
        // connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        main.findViewById(R.id.menu_button).performClick();
        main.findViewById(R.id.my_trips_menu_item).performClick();
        // A short idle lets the dialog appear after the menu click.
        Backend.idleFor(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.no_internet_connection), text(dialog.findViewById(android.R.id.message)));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList(pnr(order)), rows(openMyTrips(main, 1), R.id.trip_pnr_text_view));
        // Retrying with the network back closes the dialog and loads the list.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void myTripsLeftBeforeTheAnswerCameShowNoDialogLater() throws Exception {
        register("Nasima Akter", "01918080110");
        MainAppActivity main = Backend.launch();
        logIn(main, "01918080110", "river123");
        // The server is stopped and its port reused by a bare socket, so the app's requests
        // connect but get no reply.
        int port = Backend.server.getPort();
        Backend.server.stop();
        try {
            // A server that takes the requests and does not answer until it closes.
            try (ServerSocket silent = new ServerSocket(port)) {
                main.findViewById(R.id.menu_button).performClick();
                main.findViewById(R.id.my_trips_menu_item).performClick();
                // Waits until the upcoming tab exists and has a view, meaning its request is in
                // flight.
                Backend.idleUntil(() -> tab(main, 1) != null && tab(main, 1).getView() != null, 5000);
                // Leaving My Trips before any reply arrives is the case under test.
                main.onBackPressed();
                Backend.idleFor(50);
            }
            // Its close fails the requests, whose replies the second idle would deliver.
            Backend.idleFor(300);
            Backend.idleFor(20);
            assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Restarting on the same port keeps the base URL valid for the following tests.
            Backend.server = LaunchServer.start(port);
        }
    }

    /** The slide menu's profile part starts LoginActivity. */
    private static LoginActivity openLogIn(MainAppActivity main) {
        main.findViewById(R.id.menu_button).performClick();
        main.findViewById(R.id.profile_text_view).performClick();
        // Robolectric records the started intent instead of launching it, so the activity is built
        // from that intent by hand.
        return Robolectric.buildActivity(LoginActivity.class, started(main, LoginActivity.class)).setup().get();
    }

    private static LoginActivity logIn(MainAppActivity main, String mobile, String password) {
        LoginActivity login = openLogIn(main);
        ((EditText) login.findViewById(R.id.mobile_number_edit_text)).setText(mobile);
        ((EditText) login.findViewById(R.id.password_edit_text)).setText(password);
        login.findViewById(R.id.rennevio_login_button).performClick();
        // Log-in either finishes the activity on success or shows a snackbar on refusal; both end
        // the wait.
        Backend.idleUntil(() -> login.isFinishing() || login.findViewById(com.google.android.material.R.id.snackbar_text) != null, 10000);
        // The main screen is paused and resumed as when LoginActivity closes on a device.
        resume(main);
        return login;
    }

    private static SignUpActivity openSignUp(MainAppActivity main) {
        LoginActivity login = openLogIn(main);
        login.findViewById(R.id.sign_up_activity_transfer_button).performClick();
        // The sign-up link closes LoginActivity as it starts SignUpActivity.
        assertTrue(login.isFinishing());
        return Robolectric.buildActivity(SignUpActivity.class, started(login, SignUpActivity.class)).setup().get();
    }

    private static Intent started(Activity from, Class<?> expected) {
        // Each call pops the next recorded intent, so the checks must follow the starts in the
        // same order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void fill(SignUpActivity a, String name, String mobile, String password, String confirm, boolean agree) {
        ((EditText) a.findViewById(R.id.full_name_edit_text)).setText(name);
        ((EditText) a.findViewById(R.id.mobile_number_edit_text)).setText(mobile);
        ((EditText) a.findViewById(R.id.password_edit_text)).setText(password);
        ((EditText) a.findViewById(R.id.confirm_password_edit_text)).setText(confirm);
        ((CheckBox) a.findViewById(R.id.agreement_check_box)).setChecked(agree);
        // Every call submits the form once; the toast or snackbar it causes is read by the caller.
        a.findViewById(R.id.rennevio_sign_up_button).performClick();
    }

    /** My trips from the slide menu (unless open), then a tab once its list came. */
    private static TripDetailsHistoryFragment openMyTrips(MainAppActivity main, int position) {
        // Without the upcoming tab the My Trips screen is not open yet, so the menu opens it.
        if (tab(main, 1) == null) {
            main.findViewById(R.id.menu_button).performClick();
            main.findViewById(R.id.my_trips_menu_item).performClick();
            Backend.idleFor(50);
        }
        ((ViewPager) main.findViewById(R.id.trip_history_view_pager)).setCurrentItem(position);
        // A tab counts as loaded once its list container is visible.
        Backend.idleUntil(() -> tab(main, position) != null && tab(main, position).getView()
                .findViewById(R.id.book_ticket_view).getVisibility() == View.VISIBLE, 10000);
        return tab(main, position);
    }

    private static TripDetailsHistoryFragment tab(MainAppActivity main, int position) {
        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + position.
        // Null means the host or its view is not there yet.
        return host == null || host.getView() == null ? null : (TripDetailsHistoryFragment) host.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.trip_history_view_pager + ":" + position);
    }

    private static List<String> rows(TripDetailsHistoryFragment f, int id) {
        // A short idle lets pending adapter updates reach the rows before they are read.
        Backend.idleFor(20);
        RecyclerView list = f.getView().findViewById(R.id.book_ticket_recycler_view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows not laid out, such as those below the screen, add null, so the list still has
            // one entry per adapter item.
            View row = list.getLayoutManager().findViewByPosition(i);
            texts.add(row == null ? null : text(row.findViewById(id)));
        }
        return texts;
    }

    /** Sorting runs on the filter's thread: waits for the rows to show the operators in order. */
    private static void awaitOperators(TripDetailsHistoryFragment f, String... operators) {
        List<String> expected = Arrays.asList(operators);
        try {
            // On timeout the assertEquals below fails with a message that shows the rows actually
            // present.
            Backend.idleUntil(() -> expected.equals(rows(f, R.id.bus_operator_name_text_view)), 5000);
        } catch (AssertionError timedOut) {
            assertEquals(expected, rows(f, R.id.bus_operator_name_text_view));
        }
    }

    /** Back from another activity the main screen pauses and resumes, as on a device. */
    private static void resume(Activity activity) {
        // The pause and resume go through Instrumentation, so the activity's own onPause and
        // onResume run.
        Instrumentation instrumentation = ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The snackbar's text; then its time runs out (one queue per JVM: a snackbar left would hold back later ones). */
    private static String snackbar(Activity activity) {
        Backend.idleUntil(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null, 10000);
        String text = text(activity.findViewById(com.google.android.material.R.id.snackbar_text));
        // Advancing the clock three seconds lets the snackbar time out; the assertion after it
        // confirms it is gone before the next one is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(null, activity.findViewById(com.google.android.material.R.id.snackbar_text));
        return text;
    }

    private static String pnr(JsonObject order) {
        // Matches the text a trip row shows for that booking's reservation reference.
        return "PNR: " + order.get("reservation_reference").getAsString();
    }

    // stubs/server over HTTP, for the user and the bookings a test starts from.

    private static String register(String name, String mobile) throws Exception {
        // Spaces become '+' for the form encoding; other characters are sent as-is. Every user
        // gets the password "river123" that the log-ins use.
        return post("/user/registration", "full_name=" + name.replace(' ', '+') + "&mobile_number=" + mobile
                + "&password=river123&password_confirmation=river123").getAsJsonObject("data").get("user_id").getAsString();
    }

    /** Reserves and books one cabin of Dhaka-Barishal trip 101 or 102, days ahead, by bKash (offline) or card. */
    private static JsonObject book(String trip, int days, String ticketId, String method, String userId) throws Exception {
        // trip_id is the trip number followed by the journey day as yyyyMMdd, and trip_route_id is
        // "5" plus the trip number, for example "5101".
        String form = "trip_id=" + trip + LocalDate.now().plusDays(days).format(DateTimeFormatter.BASIC_ISO_DATE)
                + "&trip_route_id=5" + trip + "&android_device_id=booking-device&android_app_version=1.0";
        // The cabin is reserved before it is booked, in the same order as in the app.
        post("/seat/reserve", form + "&ticket_id=" + ticketId);
        // payment_method is "3" for card, or "2" with bkash_type=0 for bKash. user_id is sent only
        // when given, so a null user makes an anonymous booking.
        return post("/trips/book", form + "&ticket_id[]=" + ticketId + "&contact_name[]=Traveller&gender[]=1"
                + "&primary_contact_name=Traveller&mobile_number=01918080199&boarding_point_id=11&payment_method="
                + ("card".equals(method) ? "3" : "2&bkash_type=0") + (userId == null ? "" : "&user_id=" + userId))
                .getAsJsonObject("data");
    }

    private static JsonObject post(String path, String form) throws Exception {
        return JsonParser.parseString(request(path, form)).getAsJsonObject();
    }

    private static String request(String path, String form) throws Exception {
        // Backend.start comes first; the URL is then built from launch.base.url, the same property
        // API reads.
        Backend.start();
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("launch.base.url") + path).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // A null form sends a GET; otherwise the form-encoded body turns the request into a
            // POST.
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Replies with status 400 or above are read from the error stream, so the server's JSON
        // still comes back instead of an IOException from getInputStream.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
