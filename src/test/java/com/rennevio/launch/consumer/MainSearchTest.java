/*
 * Drives the main search screen of MainAppActivity under Robolectric: picking cities on the top
 * search grid, filtering it, swapping cities, choosing a day in the calendar, validating the
 * search and opening the trip list. It also checks the help line's call permission flow and the
 * recent searches list, fed either by searches made in the app or by POSTs sent straight to the
 * server. Each test launches a fresh activity through Backend and reads whichever fragment holds
 * fragment_container. Every click is followed by a short idle so the screen it opens has its view
 * before the next lookup.
 */
package com.rennevio.launch.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rennevio.launch.consumer.activity.MainAppActivity;
import com.rennevio.launch.consumer.database.data.item.CityDataItem;
import com.rennevio.launch.consumer.fragment.BookTicketFragment;
import com.rennevio.launch.consumer.fragment.CalendarFragment;
import com.rennevio.launch.consumer.fragment.MainSearchFragment;
import com.rennevio.launch.consumer.fragment.RecentSearchFragment;
import com.rennevio.launch.consumer.fragment.item.BookTicketData;
import com.rennevio.launch.consumer.fragment.item.CalendarData;
import com.rennevio.launch.consumer.util.AppManager;
import com.rennevio.launch.server.LaunchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/** The main search (id 0) with top search (id 4), calendar (id 1) and recent searches (id 2, kept by stubs/server). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainSearchTest {

    /**
     * The grid's content when the filter is empty: the top cities in alphabetical order.
     */
    private static final String TOP_CITIES = "[Barishal, Bhola, Chandpur, Dhaka, Patuakhali]";

    @Test
    public void fromAndToCityArePickedOnTopSearchAndBackKeepsThem() {
        MainAppActivity main = Backend.launch();
        click(main, R.id.from_city_holder);
        assertEquals(TOP_CITIES, shown(main));
        tap(main, "Dhaka");
        assertEquals("Dhaka > ", route(main));
        pick(main, R.id.to_city_holder, "Barishal");
        assertEquals("Dhaka > Barishal", route(main));
        click(main, R.id.from_city_holder);
        click(main, R.id.back_button);
        click(main, R.id.to_city_holder);
        click(main, R.id.back_button);
        assertEquals("Dhaka > Barishal", route(main));
    }

    @Test
    public void cityFilterSearchesAllCitiesAndFallsBackToTopCities() {
        MainAppActivity main = Backend.launch();
        click(main, R.id.from_city_holder);
        View noResult = view(main, R.id.no_result_text_view);
        type(main, "bar");
        assertEquals("[Barishal]", shown(main));
        type(main, "  BAR ");
        assertEquals("[Barishal]", shown(main));
        type(main, "zzz");
        assertEquals("[]", shown(main));
        assertEquals(View.VISIBLE, noResult.getVisibility());
        type(main, "");
        assertEquals(TOP_CITIES, shown(main));
        assertEquals(View.GONE, noResult.getVisibility());
        // Kolkata is not a top city: the filter searches every city, and a tap takes the one shown.
        type(main, "kol");
        assertEquals("[Kolkata]", shown(main));
        tap(main, "Kolkata");
        assertEquals("Kolkata > ", route(main));
    }

    @Test
    public void interchangeSwapsTheCities() {
        MainAppActivity main = Backend.launch();
        pick(main, R.id.from_city_holder, "Dhaka");
        pick(main, R.id.to_city_holder, "Barishal");
        click(main, R.id.interchange_image_button);
        assertEquals("Barishal > Dhaka", route(main));
        // The swapped cities travel on with the screen's ticket.
        click(main, R.id.to_city_holder);
        click(main, R.id.back_button);
        assertEquals("Barishal > Dhaka", route(main));
    }

    @Test
    public void calendarOffersNoPastDayAndReturnsThePickedDay() {
        MainAppActivity main = Backend.launch();
        pick(main, R.id.from_city_holder, "Dhaka");
        pick(main, R.id.to_city_holder, "Barishal");
        pickDate(main, day(1));
        assertShownDate(main, day(1));
        assertEquals("Tomorrow", text(main, R.id.special_text_view));
        pickDate(main, day(9));
        assertShownDate(main, day(9));
        assertEquals(View.GONE, view(main, R.id.special_text_view).getVisibility());
        pickDate(main, day(0));
        assertEquals("Today", text(main, R.id.special_text_view));
        assertEquals("Dhaka > Barishal", route(main));
    }

    @Test
    public void searchNeedsBothCitiesAndOpensTheTripList() {
        MainAppActivity main = Backend.launch();
        assertEquals("You must type the city from you want to travel", searchToast(main));
        pick(main, R.id.from_city_holder, "Dhaka");
        assertEquals("You must type the destination city you want to travel", searchToast(main));
        pick(main, R.id.to_city_holder, "Barishal");
        pickDate(main, day(4));
        click(main, R.id.main_search_button);
        assertTrip(main, "Dhaka > Barishal", day(4));
        assertEquals("Dhaka to Barishal", text(main, R.id.journey_route_text_view));
    }

    @Test
    public void equalCitiesAreRefusedWhateverTheirCase() {
        MainAppActivity main = Backend.launch();
        pick(main, R.id.from_city_holder, "Dhaka");
        pick(main, R.id.to_city_holder, "Dhaka");
        assertEquals("Your destination and leaving city can't be same", searchToast(main));
        ((TextView) view(main, R.id.to_city_edit_text)).setText(" dhaka ");
        assertEquals("Your destination and leaving city can't be same", searchToast(main));
    }

    @Test
    public void helplineAsksForTheCallPermissionThenCalls() {
        MainAppActivity main = Backend.launch();
        ShadowActivity shadow = shadowOf(main);
        // The permission starts denied, so the help line click must ask for it rather than call.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        click(main, R.id.help_line_number_text_view);
        assertEquals(Manifest.permission.CALL_PHONE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(shadow, PackageManager.PERMISSION_DENIED);
        assertEquals("Sorry!!! Permission Denied", ShadowToast.getTextOfLatestToast());
        // After a denial no call intent is started.
        assertNull(shadow.getNextStartedActivity());

        click(main, R.id.help_line_number_text_view);
        // Granted in the environment before the answer arrives, so the app's check after the
        // result also sees it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        answerPermission(shadow, PackageManager.PERMISSION_GRANTED);
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:12345", call.getDataString());
    }

    @Test
    public void recentSearchesAreListedNewestFirstAndATapOpensTheTripList() {
        MainAppActivity main = Backend.launch();
        pick(main, R.id.from_city_holder, "Dhaka");
        pick(main, R.id.to_city_holder, "Barishal");
        Calendar later = day(3);
        pickDate(main, later);
        search(main);
        // The second search is the swapped route, made later, so it must be listed first.
        click(main, R.id.interchange_image_button);
        search(main);

        click(main, R.id.recent_search_fragment_button);
        RecyclerView list = showList(main, 2);
        assertRow(list, 0, "Barishal > Dhaka", later);
        assertRow(list, 1, "Dhaka > Barishal", later);

        tapRow(list, 1);
        assertTrip(main, "Dhaka > Barishal", later);
    }

    @Test
    public void aPastRecentSearchOpensOnToday() throws Exception {
        MainAppActivity main = Backend.launch();
        // Recorded five days in the past: the row shows that day, but opening it gives today.
        recordSearch(main, "Dhaka", "Chandpur", day(-5));
        click(main, R.id.recent_search_fragment_button);
        RecyclerView list = showList(main, 1);
        assertRow(list, 0, "Dhaka > Chandpur", day(-5));
        tapRow(list, 0);
        assertTrip(main, "Dhaka > Chandpur", day(0));
    }

    @Test
    public void recentSearchesShowTheConnectionErrorAndRetryAsksAgain() throws Exception {
        MainAppActivity main = Backend.launch();
        int port = Backend.server.getPort();
        // Stopping the server makes the recent search request fail.
        Backend.server.stop();
        try {
            click(main, R.id.recent_search_fragment_button);
            View error = view(main, R.id.connection_error_view);
            Backend.idleUntil(() -> error.getVisibility() == View.VISIBLE, 10000);
        } finally {
            // Restarted on the same port in finally, so the app's base URL keeps working for the
            // rest of the test even if the wait fails.
            Backend.server = LaunchServer.start(port);
        }
        recordSearch(main, "Dhaka", "Patuakhali", day(2));
        click(main, R.id.retry_button);
        assertEquals(View.GONE, view(main, R.id.connection_error_view).getVisibility());
        RecyclerView list = showList(main, 1);
        assertRow(list, 0, "Dhaka > Patuakhali", day(2));
        assertEquals(View.GONE, view(main, R.id.recent_search_progress_bar).getVisibility());
    }

    @Test
    public void aScreenOpenedWithADateKeepsItWhenTheCitiesArePicked() {
        MainAppActivity main = Backend.launch();
        Calendar later = day(6);
        // Opens the main search (id 0) with a date already set and an empty back list, as another
        // screen would.
        main.fragmentChange(0, new CalendarData(later), new ArrayList<>());
        Backend.idleFor(20);
        pick(main, R.id.from_city_holder, "Dhaka");
        pick(main, R.id.to_city_holder, "Barishal");
        assertShownDate(main, later);
        click(main, R.id.main_search_button);
        assertTrip(main, "Dhaka > Barishal", later);
    }

    /** Searches from the main search screen, waits for the trip list's answer, and goes back. */
    private static void search(MainAppActivity main) {
        click(main, R.id.main_search_button);
        // The trip list's total text stays empty until the server has answered.
        Backend.idleUntil(() -> text(main, R.id.total_trip_list_text_view).length() > 0, 10000);
        main.onBackPressed();
        Backend.idleFor(20);
    }

    /** A search of this device sent straight to the server, as the trip list sends it. */
    private static void recordSearch(MainAppActivity main, String from, String to, Calendar day) throws Exception {
        String url = System.getProperty("launch.base.url") + "/trips/search?android_device_id="
                + new AppManager(main).getDeviceId() + "&from_city=" + from + "&to_city=" + to
                + "&date_of_journey=" + String.format(Locale.US, "%tF", day);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Sent as a POST with every parameter in the query string; the check expects HTTP 200.
        connection.setRequestMethod("POST");
        assertEquals(200, connection.getResponseCode());
    }

    private static RecyclerView showList(MainAppActivity main, int rows) {
        // Compares the exact class, so the recent searches screen must be the one shown.
        assertEquals(RecentSearchFragment.class, current(main).getClass());
        RecyclerView list = view(main, R.id.recent_search_recycler_view);
        Backend.idleUntil(() -> list.getChildCount() == rows, 10000);
        return list;
    }

    private static void assertRow(RecyclerView list, int position, String route, Calendar day) {
        View row = list.getLayoutManager().findViewByPosition(position);
        // The expected date part is a short weekday, a two-digit day and a short month name, in
        // the US locale.
        assertEquals(route + String.format(Locale.US, " %ta, %td %tb", day, day, day),
                ((TextView) row.findViewById(R.id.from_city_text_view)).getText() + " > "
                        + ((TextView) row.findViewById(R.id.to_city_text_view)).getText() + " "
                        + ((TextView) row.findViewById(R.id.journey_date_text_view)).getText());
    }

    private static void tapRow(RecyclerView list, int position) {
        Backend.tap(list, list.getLayoutManager().findViewByPosition(position));
    }

    /** The system's permission screen, started by the request, answers it. */
    private static void answerPermission(ShadowActivity shadow, int result) {
        Intent request = shadow.getNextStartedActivity();
        // The first started intent must be the permission request, not the call.
        assertNotEquals(Intent.ACTION_CALL, request.getAction());
        // The extras carry the permission's name and the given result, as the system's permission
        // screen returns them, so the activity's permission callback runs with that result.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CALL_PHONE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        Backend.idleFor(20);
    }

    private static Fragment current(MainAppActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static <T extends View> T view(MainAppActivity main, int id) {
        // requireView throws if the current fragment has no view yet.
        return current(main).requireView().findViewById(id);
    }

    private static String text(MainAppActivity main, int id) {
        return ((TextView) view(main, id)).getText().toString();
    }

    private static void click(MainAppActivity main, int id) {
        // performClick returns true only when a click listener ran, so a view without one fails
        // here.
        assertTrue(view(main, id).performClick());
        Backend.idleFor(20);
    }

    private static String route(MainAppActivity main) {
        assertTrue(current(main) instanceof MainSearchFragment);
        // With no destination yet the result ends in "> ", for example "Dhaka > ".
        return text(main, R.id.from_city_edit_text) + " > " + text(main, R.id.to_city_edit_text);
    }

    /** Taps search on the main search screen, which must stay, and returns the toast. */
    private static String searchToast(MainAppActivity main) {
        // Clears earlier toasts so only one from this search can be returned; none gives null.
        ShadowToast.reset();
        click(main, R.id.main_search_button);
        assertTrue(current(main) instanceof MainSearchFragment);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void pick(MainAppActivity main, int holder, String city) {
        click(main, holder);
        tap(main, city);
    }

    private static String shown(MainAppActivity main) {
        GridView grid = view(main, R.id.top_search_district_grid_view);
        List<String> names = new ArrayList<>();
        // Reads adapter items, not child views, so rows not laid out are counted too.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((CityDataItem) grid.getAdapter().getItem(i)).getCityName());
        }
        return names.toString();
    }

    /** Types into the top-search field; the filter answers from its own thread. */
    private static void type(MainAppActivity main, String filter) {
        ((EditText) view(main, R.id.top_search_edit_text)).setText(filter);
        Backend.idleFor(100);
    }

    private static void tap(MainAppActivity main, String city) {
        GridView grid = view(main, R.id.top_search_district_grid_view);
        int i = 0;
        // Walks the adapter until the name matches; there is no bound, so the city must be shown.
        while (!((CityDataItem) grid.getAdapter().getItem(i)).getCityName().equals(city)) {
            i++;
        }
        // A fresh row view from the adapter stands in for the tapped cell; position and id are
        // both the index.
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        Backend.idleFor(20);
    }

    private static Calendar day(int fromToday) {
        Calendar calendar = new GregorianCalendar();
        // Negative values give past days; day(0) is now.
        calendar.add(Calendar.DAY_OF_YEAR, fromToday);
        return calendar;
    }

    /** Opens the calendar (id 1), checks that it starts today, and picks the day there. */
    private static void pickDate(MainAppActivity main, Calendar day) {
        click(main, R.id.change_journey_date_button);
        CalendarView calendarView = view(main, R.id.calendar_view);
        // The calendar's earliest selectable day must be today, so past days cannot be picked.
        assertEquals(String.format("%tF", day(0)), String.format("%tF", calendarView.getMinDate()));
        ((CalendarFragment) current(main)).onSelectedDayChange(calendarView, day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        Backend.idleFor(20);
    }

    /** Day (its ordinal suffix dropped), weekday, month and year as the main search shows them. */
    private static void assertShownDate(MainAppActivity main, Calendar day) {
        assertTrue(current(main) instanceof MainSearchFragment);
        // %te gives the day without a leading zero, and non-digits are stripped from the shown
        // day, so a shown "5th" compares as "5".
        assertEquals(String.format(Locale.US, "%te %tA %tb %tY", day, day, day, day),
                text(main, R.id.journey_date_text_view).replaceAll("\\D", "") + " "
                + text(main, R.id.journey_day_text_view) + " " + text(main, R.id.journey_month_text_view)
                + " " + text(main, R.id.journey_year_text_view));
    }

    /** The trip list (id 3) shows and was opened with the route and day. */
    private static void assertTrip(MainAppActivity main, String route, Calendar day) {
        assertTrue(current(main) instanceof BookTicketFragment);
        BookTicketData data = current(main).requireArguments().getParcelable("parcelableFragmentItem");
        CalendarData date = data.getCalendarData();
        // CalendarData's fields are passed straight to GregorianCalendar, so its month must be
        // zero-based for the two strings to match. Only the year, month and day are compared,
        // never the time.
        assertEquals(String.format(Locale.US, "%s %tF", route, day), String.format(Locale.US, "%s > %s %tF",
                data.getFromCity(), data.getToCity(), new GregorianCalendar(date.getYear(), date.getMonth(), date.getDay())));
    }
}
