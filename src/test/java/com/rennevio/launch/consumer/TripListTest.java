/*
 * Robolectric tests of the trip list screen (fragment id 3): listing a day's trips, stepping the
 * day forward and back, sorting, filtering by launch type, and what a tap on a trip opens. setUp
 * gets a launched MainAppActivity for each test. open() puts a route and a day on screen through
 * fragmentChange and waits for the list, and the other helpers click views by id and read the rows
 * back from the RecyclerView. Waits go through Backend.idleUntil, with a condition on the current
 * fragment, the progress bar or the rows. Trip ids end with the day's yyyyMMdd, which
 * tripIdsEndWith checks against every item in the adapter.
 */
package com.rennevio.launch.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennevio.launch.consumer.activity.MainAppActivity;
import com.rennevio.launch.consumer.adapter.recyclerview.BookTicketListAdapter;
import com.rennevio.launch.consumer.fragment.BookTicketFragment;
import com.rennevio.launch.consumer.fragment.CalendarFragment;
import com.rennevio.launch.consumer.fragment.FilterFragment;
import com.rennevio.launch.consumer.fragment.FullSeatLayoutContainerFragment;
import com.rennevio.launch.consumer.fragment.SeatLayoutFragment;
import com.rennevio.launch.consumer.fragment.item.BookTicketData;
import com.rennevio.launch.consumer.fragment.item.CalendarData;
import com.rennevio.launch.consumer.fragment.item.SeatLayoutData;
import com.rennevio.launch.consumer.util.AppManager;
import com.rennevio.launch.consumer.util.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Trip list (id 3), its filter screen (id 14) and trip taps against stubs/server. Dhaka->Barishal:
 * 103 Green Delta 19:00 600, 101 Kirtonkhola 20:30 900, 102 Padma 21:00 1000 (types 1, 1, 2);
 * all three ascending orders are the same.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TripListTest {

    /**
     * Because the departure, fare and operator orders are the same for this route, the operator
     * column alone shows which direction a sort took; DESCENDING is ASCENDING reversed.
     */
    private static final List<String> ASCENDING = Arrays.asList("Green Delta Waterways", "Kirtonkhola Shipping Lines", "Padma Sea Lines");
    private static final List<String> DESCENDING = Arrays.asList("Padma Sea Lines", "Kirtonkhola Shipping Lines", "Green Delta Waterways");

    /**
     * Set anew by setUp before each test.
     */
    private MainAppActivity main;

    @Before
    public void setUp() {
        main = Backend.launch();
    }

    @Test
    public void searchFromMainScreenListsTheDaysTripsWithTheirTotal() {
        // Both cities are picked on the main search screen before the date is changed and the
        // search is run.
        Backend.pickCity(main, R.id.from_city_holder, "Dhaka");
        Backend.pickCity(main, R.id.to_city_holder, "Barishal");
        click(R.id.change_journey_date_button);
        Backend.idleUntil(() -> current() instanceof CalendarFragment, 5000);
        CalendarData day = day(3);
        // What the calendar view reports when the user picks that day.
        ((CalendarFragment) current()).onSelectedDayChange(main.findViewById(R.id.calendar_view), day.getYear(), day.getMonth(), day.getDay());
        Backend.idleFor(50);
        click(R.id.main_search_button);
        // The search replaces the main search screen with the trip list; waitForList waits for
        // that list and for its progress bar to be gone.
        waitForList();

        assertEquals("Dhaka to Barishal", text(R.id.journey_route_text_view));
        assertEquals("3", text(R.id.total_trip_list_text_view));
        assertEquals(ASCENDING, rows(R.id.bus_operator_name_text_view));
        assertEquals(Arrays.asList("Double Decker Launch", "Double Decker Launch", "Luxury Launch"), rows(R.id.bus_type_text_view));
        // The rows come in departure order, with the times shown in 12-hour form.
        assertEquals(Arrays.asList("07:00 PM", "08:30 PM", "09:00 PM"), rows(R.id.departure_time_text_view));
        // 103's fare of 600 is shown after the taka sign, with two decimals.
        assertEquals("৳ 600.00", rows(R.id.ticket_fare_text_view).get(0));
        assertEquals("16 cabins available", rows(R.id.available_seats_text_view).get(0));

        // Kolkata runs on Tuesdays and Fridays only: a Wednesday has no trip.
        open("Dhaka", "Kolkata", daysUntil(Calendar.WEDNESDAY));
        // daysUntil gives 1 to 7 days ahead and never today, so the Wednesday is always in the
        // future. A total of 0 brings up the no_result view.
        assertEquals("0", text(R.id.total_trip_list_text_view));
        assertEquals(View.VISIBLE, shown(R.id.no_result_text_view));
    }

    @Test
    public void sortTogglesWithArrowAndIsKeptWhenTheDayChanges() {
        open("Dhaka", "Barishal", 4);
        // The first click on a sort button sorts ascending and shows that button's up arrow.
        click(R.id.operation_sort_button);
        waitForRows(ASCENDING);
        assertArrow(R.id.operation_sort_button_image_view, R.drawable.ic_arrow_upward);
        // The first fare click sorts ascending and the second turns it descending. The operator
        // arrow is hidden once another button sorts.
        click(R.id.bus_fare_sort_button);
        click(R.id.bus_fare_sort_button);
        waitForRows(DESCENDING);
        assertEquals(View.INVISIBLE, shown(R.id.operation_sort_button_image_view));
        assertArrow(R.id.bus_fare_sort_button_image_view, R.drawable.ic_arrow_downward);

        // Stepping to the next day reloads the list with day 5's trips, and the fare sort stays
        // descending with its arrow.
        click(R.id.forward_date_button);
        waitForList();
        assertTrue(tripIdsEndWith(day(5)));
        assertEquals(DESCENDING, rows(R.id.bus_operator_name_text_view));
        assertArrow(R.id.bus_fare_sort_button_image_view, R.drawable.ic_arrow_downward);
    }

    @Test
    public void previousDayStopsAtTodayAndNextDayLoadsTheNextDaysTrips() {
        open("Dhaka", "Barishal", 0);
        // Today's date text is kept, to show that a refused back step changes nothing.
        String today = text(R.id.journey_date_text_view);
        click(R.id.back_date_button);
        // Going back from today is refused with a toast and no reload.
        assertEquals("You can't Select an old date for your Trip.", ShadowToast.getTextOfLatestToast());
        assertEquals(today, text(R.id.journey_date_text_view));

        // Forward from today loads tomorrow: every trip id ends with day(1)'s yyyyMMdd.
        click(R.id.forward_date_button);
        waitForList();
        assertTrue(tripIdsEndWith(day(1)));
        assertEquals("3", text(R.id.total_trip_list_text_view));
    }

    @Test
    public void filterOffersListedTypesFiltersLocallyAndAllAsksTheServer() {
        open("Dhaka", "Barishal", 6);
        click(R.id.forward_date_button);
        // The filter is tapped while the next day (day 7) is still loading, which only gives the
        // wait toast; the list still finishes with day 7's trips.
        click(R.id.filter_button);
        assertEquals("Please Wait a while!", ShadowToast.getTextOfLatestToast());
        waitForList();
        assertTrue(tripIdsEndWith(day(7)));

        click(R.id.filter_button);
        // The filter screen offers "All types" and then each type found in the day's list, each
        // type once.
        assertEquals(Arrays.asList("All types", "Double Decker Launch", "Luxury Launch"), filterChoices());
        // Position 2 is "Luxury Launch": only 102 Padma stays, and the total follows the filtered
        // list.
        chooseFilter(2);
        assertEquals(Arrays.asList("Padma Sea Lines"), rows(R.id.bus_operator_name_text_view));
        assertEquals("1", text(R.id.total_trip_list_text_view));

        click(R.id.filter_button);
        // "All types" asks the server again, so the test waits for the list and checks that it
        // still holds day 7's trips.
        chooseFilter(0);
        waitForList();
        assertEquals(ASCENDING, rows(R.id.bus_operator_name_text_view));
        assertTrue(tripIdsEndWith(day(7)));
    }

    @Test
    public void tapOnBookableTripOpensCabinsAndOtherTripCallsAfterPermission() {
        // The cabin screen moves on before it can be read, so each SeatLayoutFragment is caught
        // when it is created. The false flag registers for this manager's own fragments only, not
        // child fragments.
        List<Fragment> seats = new ArrayList<>();
        main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager manager, Fragment fragment, Bundle state) {
                if (fragment instanceof SeatLayoutFragment) seats.add(fragment);
            }
        }, false);
        // The next Tuesday, 1 to 7 days ahead, has the Kolkata trip; tapping it opens the cabin
        // picker and sets Constant.isKolkataTrip.
        open("Dhaka", "Kolkata", daysUntil(Calendar.TUESDAY));
        tapRow(0);
        Backend.idleUntil(() -> current() instanceof FullSeatLayoutContainerFragment, 5000);
        assertTrue(Constant.isKolkataTrip);

        open("Dhaka", "Barishal", 8);
        tapRow(1);
        // The cabin screen (id 8) loads the layout and goes on to the cabin picker (id 21).
        Backend.idleUntil(() -> current() instanceof FullSeatLayoutContainerFragment, 5000);
        // The last SeatLayoutFragment created belongs to this tap. Its "parcelableFragmentItem"
        // argument holds the trip: id 101 followed by day(8)'s yyyyMMdd, the operator and 2
        // boarding points.
        SeatLayoutData data = seats.get(seats.size() - 1).getArguments().getParcelable("parcelableFragmentItem");
        assertEquals("101" + ymd(day(8)), data.getTripId());
        assertEquals("Kirtonkhola Shipping Lines", data.getOperatorName());
        assertEquals(2, data.getBoardingPointDataList().size());
        // After this tap, Constant's discount maps hold the route's amounts by cabin short name
        // ("DN" 100, "FA" 150), and isKolkataTrip is false again.
        assertEquals("100", Constant.KEY_DISCOUNT.get("DN"));
        assertEquals("150", Constant.KEY_DISCOUNT_AMOUNT.get("FA"));
        assertFalse(Constant.isKolkataTrip);

        // 103 has mobile booking off: the call needs the permission first.
        open("Dhaka", "Barishal", 8);
        tapRow(0);
        // The tap keeps the list on screen and asks for CALL_PHONE instead of opening cabins.
        assertTrue(current() instanceof BookTicketFragment);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // Robolectric answers no permission request by itself, so the test grants the permission
        // and passes the result to onRequestPermissionsResult by hand. The app then starts a call
        // intent to tel:10000.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10000", call.getDataString());
    }

    @Test
    public void noNetworkOrServerErrorShowsErrorViewAndRetryAsksAgain() {
        // The active network is kept so it can be put back after the offline part.
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        // With no active network, the list opens on the connection error view showing the
        // server_connection_fail text.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        open("Dhaka", "Barishal", 9);
        assertEquals(View.VISIBLE, shown(R.id.connection_error_view));
        assertEquals(main.getString(R.string.server_connection_fail), text(R.id.connection_error_text_view));

        shadowOf(connectivity()).setActiveNetworkInfo(network);
        // Retry with the network back loads the list and hides the error view.
        click(R.id.retry_button);
        waitForList();
        assertEquals(View.GONE, shown(R.id.connection_error_view));
        assertEquals("3", text(R.id.total_trip_list_text_view));

        // Dhaka to Sylhet has no route, and the server's message for that is shown in the same
        // error view.
        open("Dhaka", "Sylhet", 9);
        assertEquals(View.VISIBLE, shown(R.id.connection_error_view));
        assertEquals("No launch runs from Dhaka to Sylhet.", text(R.id.connection_error_text_view));
    }

    @Test
    public void sortDirectionFollowsEachButtonAndAnotherButtonResetsIt() {
        open("Dhaka", "Barishal", 10);
        // Every button gets four clicks. Its first click sorts ascending and each later click
        // flips the direction, so after the loop the operator sort is descending.
        for (int button : new int[]{R.id.departure_sort_button, R.id.bus_fare_sort_button, R.id.operation_sort_button}) {
            for (List<String> order : Arrays.asList(ASCENDING, DESCENDING, ASCENDING, DESCENDING)) {
                click(button);
                waitForRows(order);
            }
        }
        // The operator sort was turned off by the others in between, so it starts ascending again.
        click(R.id.departure_sort_button);
        click(R.id.operation_sort_button);
        waitForRows(ASCENDING);
        assertArrow(R.id.operation_sort_button_image_view, R.drawable.ic_arrow_upward);
        assertEquals(View.INVISIBLE, shown(R.id.departure_sort_button_image_view));
    }

    @Test
    public void localFilterWorksOfflineFromTheUnfilteredJsonAndKeepsTheDay() {
        open("Dhaka", "Barishal", 11);
        // The filter screen is opened while online; the network is cut only before a type is
        // chosen, so the type filter must work from the day's list already loaded.
        click(R.id.filter_button);
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        chooseFilter(1);
        // Position 1 is "Double Decker Launch": 103 and 101 stay, for a total of 2, with no error
        // view and still day 11's ids.
        assertEquals(View.GONE, shown(R.id.connection_error_view));
        assertEquals(Arrays.asList("Green Delta Waterways", "Kirtonkhola Shipping Lines"), rows(R.id.bus_operator_name_text_view));
        assertEquals("2", text(R.id.total_trip_list_text_view));
        assertTrue(tripIdsEndWith(day(11)));

        // The filtered list's filter screen still offers every type of the day.
        click(R.id.filter_button);
        assertEquals(Arrays.asList("All types", "Double Decker Launch", "Luxury Launch"), filterChoices());
        chooseFilter(2);
        assertEquals(Arrays.asList("Padma Sea Lines"), rows(R.id.bus_operator_name_text_view));
    }

    @Test
    public void previousDayGoesBackToTodayButNotBeforeIt() {
        open("Dhaka", "Barishal", 1);
        click(R.id.back_date_button);
        waitForList();
        String today = text(R.id.journey_date_text_view);
        // The date text must equal today's HTML date from AppManager, with its markup removed by
        // Html.fromHtml.
        assertEquals(Html.fromHtml(new AppManager(main).getHTMLFormatDate(day(0), Calendar.getInstance())).toString(), today);
        assertEquals(View.GONE, shown(R.id.connection_error_view));

        // A refused day leaves the shown list as it is.
        click(R.id.back_date_button);
        // A second back step is refused: the text stays today's, and the list stays visible.
        assertEquals(today, text(R.id.journey_date_text_view));
        assertEquals(View.VISIBLE, shown(R.id.book_ticket_view));
    }

    @Test
    public void aSecondFilterTapBeforeTheFilterScreenShowsOpensItAsWell() {
        open("Dhaka", "Barishal", 12);
        // Two quick taps, and the second must still end on the filter screen with the full set of
        // choices.
        click(R.id.filter_button);
        click(R.id.filter_button);
        assertEquals(Arrays.asList("All types", "Double Decker Launch", "Luxury Launch"), filterChoices());
    }

    // --- helpers ---

    /** What the main search does: route and date to id 3, with 0 to go back to. */
    private void open(String from, String to, int daysAhead) {
        // Builds the search the way the main screen does: both cities, and the CalendarData for
        // daysAhead days from today.
        BookTicketData data = new BookTicketData();
        data.setFromCity(from);
        data.setToCity(to);
        data.setCalendarData(day(daysAhead));
        // The fragment shown before is kept so that the wait needs a new fragment in the
        // container. A second open in one test would otherwise pass at once on the old
        // BookTicketFragment.
        Fragment before = current();
        main.fragmentChange(3, data, new ArrayList<>(Arrays.asList(0)));
        Backend.idleUntil(() -> current() != before, 5000);
        waitForList();
    }

    private void waitForList() {
        // The list is ready when a BookTicketFragment is shown and its progress bar is GONE; then
        // 20 ms more of idling follow.
        Backend.idleUntil(() -> current() instanceof BookTicketFragment
                && shown(R.id.book_ticket_progress_bar) == View.GONE, 10000);
        Backend.idleFor(20);
    }

    private void waitForRows(List<String> operators) {
        // Polls the operator column until it equals the expected order, for at most 3000 ms.
        Backend.idleUntil(() -> operators.equals(rows(R.id.bus_operator_name_text_view)), 3000);
    }

    /**
     * Reads the text of the given view id from each child the RecyclerView has laid out, in child
     * order. Rows not laid out are missed, and no children give an empty list.
     */
    private List<String> rows(int id) {
        RecyclerView list = main.findViewById(R.id.book_ticket_recycler_view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    /**
     * Checks every adapter item, not only the laid-out rows. An empty adapter gives false, so an
     * empty list can't pass.
     */
    private boolean tripIdsEndWith(CalendarData day) {
        BookTicketListAdapter adapter = (BookTicketListAdapter) ((RecyclerView) main.findViewById(R.id.book_ticket_recycler_view)).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (!adapter.getItem(i).getTripRoute().getTripId().endsWith(ymd(day))) return false;
        }
        return adapter.getItemCount() > 0;
    }

    private void tapRow(int position) {
        RecyclerView list = main.findViewById(R.id.book_ticket_recycler_view);
        // position is a child index, so it names a laid-out row.
        Backend.tap(list, list.getChildAt(position));
    }

    private List<String> filterChoices() {
        // Waits at most 5000 ms for the filter screen, then reads every adapter item by toString,
        // "All types" included.
        Backend.idleUntil(() -> current() instanceof FilterFragment, 5000);
        ListView list = main.findViewById(R.id.filter_list_view);
        List<String> choices = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) choices.add(list.getAdapter().getItem(i).toString());
        return choices;
    }

    private void chooseFilter(int position) {
        // Called only for its wait; the list it returns is dropped.
        filterChoices();
        ListView list = main.findViewById(R.id.filter_list_view);
        // The position serves as both the position and the id of the click.
        list.performItemClick(list.getChildAt(position), position, position);
        // Choosing a type returns to the trip list, and 20 ms more of idling follow.
        Backend.idleUntil(() -> current() instanceof BookTicketFragment, 5000);
        Backend.idleFor(20);
    }

    private void assertArrow(int imageView, int drawable) {
        ImageView arrow = main.findViewById(imageView);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        // The shadow tells which drawable resource the image was created from.
        assertEquals(drawable, shadowOf(arrow.getDrawable()).getCreatedFromResId());
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private int shown(int id) {
        return main.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static CalendarData day(int daysAhead) {
        Calendar calendar = Calendar.getInstance();
        // Adding to DAY_OF_YEAR carries into the next month or year, so day(10) near a month's end
        // is still ten days on.
        calendar.add(Calendar.DAY_OF_YEAR, daysAhead);
        return new CalendarData(calendar);
    }

    /** Days from today to the next given weekday, from tomorrow on. */
    private static int daysUntil(int weekday) {
        // For example, today Friday (6) and weekday Tuesday (3) give (3 - 6 + 7) % 7 = 4. Adding 7
        // keeps the value from going negative before the %.
        int days = (weekday - Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 7) % 7;
        // The same weekday as today gives 0, which becomes 7: next week's day, never today.
        return days == 0 ? 7 : days;
    }

    private static String ymd(CalendarData day) {
        // The month gets one added because it is zero-based: month 2 and day 5 give "0305" after
        // the four-digit year.
        return String.format("%04d%02d%02d", day.getYear(), day.getMonth() + 1, day.getDay());
    }
}
