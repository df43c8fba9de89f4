/*
 * Runs the cabin picker from the main search to the boarding point in Robolectric, against the
 * stub server that Backend starts in-process. Each test calls openPicker: it launches the app with
 * a fresh device, picks Dhaka and the destination in to, sets the journey date, searches and taps
 * the trip whose id starts with the given prefix. openTrip records that trip's id in tripId. The
 * tests then tap cabin tiles and check both the screen (tile tags, backgrounds, toasts, fare
 * texts) and the server, queried over plain HTTP as some other device. tile, grid and
 * freeForOthers rely on main and tripId, so openPicker must run first.
 */
package com.rennevio.launch.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennevio.launch.consumer.activity.MainAppActivity;
import com.rennevio.launch.consumer.adapter.recyclerview.BookTicketListAdapter;
import com.rennevio.launch.consumer.fragment.BookTicketFragment;
import com.rennevio.launch.consumer.fragment.CalendarFragment;
import com.rennevio.launch.consumer.fragment.FullSeatLayoutContainerFragment;
import com.rennevio.launch.consumer.fragment.FullSeatLayoutFragment;
import com.rennevio.launch.consumer.fragment.PassengerInfoFragment;
import com.rennevio.launch.consumer.fragment.SeatLayoutFragment;
import com.rennevio.launch.consumer.fragment.item.PassengerInfoData;
import com.rennevio.launch.consumer.fragment.item.SeatLayoutData;
import com.rennevio.launch.consumer.fragment.item.SeatNumberData;
import com.rennevio.launch.consumer.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * Cabins, from the main search through the trip list, against stubs/server. Each test
 * takes its own date, so the trip's reservations are its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CabinTest {

    /**
     * Replaced by each openPicker, so a test that opens a second picker works on the newer
     * activity from then on.
     */
    private MainAppActivity main;
    /**
     * Written in openTrip for every trip it checks, so after a match it holds the tapped trip's
     * id; freeForOthers and the direct server calls build their queries from it.
     */
    private String tripId;
    /**
     * The destination openPicker searches for. Tests set it before calling openPicker, and JUnit
     * makes a new instance for each test, so it starts as Barishal every time.
     */
    private String to = "Barishal";

    /** Layout: one page per floor, its grid as the server sends it; a cabin held elsewhere is booked. */
    @Test
    public void layoutComesFromServerOnePagePerFloor() {
        // Holds ticket 1002 for another device before the layout is fetched, so the picker must
        // show cabin 102 as booked; tripId(...) gives the id without the UI, as the prefix plus
        // the date.
        server("/seat/reserve", "trip_id=" + tripId("101", 71) + "&trip_route_id=5101&ticket_id=1002&android_device_id=other-71");
        openPicker("101", 71);

        // The counts include blank cells, so they match the grids the server sends cell for cell.
        assertEquals(20, grid(0).getCount());
        assertEquals(15, grid(1).getCount());
        // Position 2 of the first floor is a gap: its tag carries an empty number and the tile is
        // disabled.
        View blank = grid(0).getChildAt(2);
        assertEquals("", ((SeatNumberData) blank.getTag()).getSeatNumber());
        assertFalse(blank.isEnabled());
        SeatNumberData single = (SeatNumberData) tile(0, "101").getTag();
        assertEquals(900f, single.getSeatFare(), 0);
        assertEquals("Single Non-AC", single.getCabinTypeName());
        SeatNumberData family = (SeatNumberData) tile(1, "209").getTag();
        assertEquals("1", family.getCabinType());
        assertEquals("3", family.getCabinSeats());
        // Backgrounds are compared by drawable resource id, read through the Robolectric shadow.
        assertEquals(R.drawable.cabin_normal_double_ac, background(tile(1, "209")));
        assertEquals(R.drawable.cabin_booked_single, background(tile(0, "102")));
        assertFalse(tile(0, "102").isEnabled());
    }

    /** Picker: floor tabs, the chosen cabins by ticket id, the fare with the route discount, done. */
    @Test
    public void pickerShowsFloorsChosenCabinsAndDiscountedFare() {
        openPicker("101", 72);
        TabLayout tabs = main.findViewById(R.id.floor_tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("First Floor", tabs.getTabAt(0).getText().toString());
        assertEquals("Second Floor", tabs.getTabAt(1).getText().toString());
        // Done starts disabled until at least one cabin is chosen.
        assertFalse(main.findViewById(R.id.done_button).isEnabled());

        tapCabin(0, "103");
        tapCabin(0, "101");
        // The list is in number order, not tap order, since 103 was tapped first.
        assertEquals("101, 103", text(R.id.add_seat_text_view));
        // The new fare is the sum after the route discount; the old fare is the undiscounted sum,
        // formatted with two decimals.
        assertEquals("\u09F3 2450.0", text(R.id.new_base_fare_text_view));
        assertEquals("\u09F3 2600.00", text(R.id.old_base_fare_text_view));
        assertTrue(main.findViewById(R.id.done_button).isEnabled());
        assertEquals(2, SeatLayoutFragment.seatLayoutDataTemp.getSelectedSeat().size());

        tapCabin(0, "103");
        tapCabin(0, "101");
        // Once nothing is chosen, the old fare text is emptied.
        assertEquals("", text(R.id.old_base_fare_text_view));
    }

    /** Reserve and release: each tap holds or frees the cabin on the server; done goes to id 8. */
    @Test
    public void tapReservesAndReleasesOnServerThenDoneReturnsWithSelection() {
        openPicker("101", 73);
        tapCabin(0, "105");
        // Checked on the server: another device must now see 105 as taken.
        assertFalse(freeForOthers("105"));
        assertEquals(R.drawable.cabin_reserve_single, background(tile(0, "105")));

        tapCabin(0, "105");
        assertTrue(freeForOthers("105"));
        assertEquals(R.drawable.cabin_normal_single, background(tile(0, "105")));
        assertEquals("", text(R.id.add_seat_text_view));
        assertFalse(main.findViewById(R.id.done_button).isEnabled());
        // performClick is used directly, without idling, to check that the disabled button still
        // refuses with a toast and stays in the picker.
        main.findViewById(R.id.done_button).performClick();
        assertEquals("You must select at least 1 cabin.", ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof FullSeatLayoutContainerFragment);

        tapCabin(0, "107");
        click(R.id.done_button);
        // Done swaps in SeatLayoutFragment, which shows the chosen cabins and the boarding point
        // view.
        assertTrue(current() instanceof SeatLayoutFragment);
        assertEquals("Cabins: 107", text(R.id.selected_seats_text_view));
        assertEquals(View.VISIBLE, main.findViewById(R.id.boarding_point_view).getVisibility());
        assertFalse(freeForOthers("107"));
    }

    /** Back from the boarding point to the trip list: the trip opens again and takes a new cabin. */
    @Test
    public void tripOpenedAgainAfterBackFromBoardingPointTakesANewCabin() {
        openPicker("101", 80);
        tapCabin(0, "101");
        tapCabin(0, "102");
        click(R.id.done_button);
        // Back from the boarding point must lead to the trip list, where the same trip can be
        // opened again.
        main.onBackPressed();
        Backend.idleUntil(() -> current() instanceof BookTicketFragment, 10000);

        openTrip("101");
        tapCabin(0, "105");
        // Only the new tap counts: the two cabins chosen earlier are not carried into the reopened
        // picker.
        assertEquals(1, FullSeatLayoutFragment.selectedSeats.size());
        assertFalse(freeForOthers("105"));
    }

    /** Boarding point: the trip's points with their times, typing filters, a tap leads to id 11. */
    @Test
    public void boardingPointIsFilteredAndLeadsToPassengerInfo() {
        openPicker("101", 74);
        tapCabin(0, "104");
        click(R.id.done_button);
        RecyclerView points = main.findViewById(R.id.boarding_point_recycler_view);
        // Waits for the rows to be bound, since the list fills after the background thread
        // answers.
        Backend.idleUntil(() -> points.getChildCount() == 2, 5000);
        assertEquals("Sadarghat Launch Terminal", text(points.getChildAt(0), R.id.boarding_point_text_view));
        assertEquals("08:30 PM", text(points.getChildAt(0), R.id.boarding_time_text_view));
        assertEquals("09:05 PM", text(points.getChildAt(1), R.id.boarding_time_text_view));

        EditText search = main.findViewById(R.id.boarding_point_edit_text);
        // A filter that matches nothing empties the list and shows the no-result text.
        search.setText("nothing like it");
        Backend.idleUntil(() -> points.getChildCount() == 0, 5000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_result_text_view).getVisibility());
        // Padding and upper case still give one match, so the test expects the filter to trim and
        // ignore case.
        search.setText(" FATULLAH ");
        Backend.idleUntil(() -> points.getChildCount() == 1, 5000);
        assertEquals(View.GONE, main.findViewById(R.id.no_result_text_view).getVisibility());

        // Backend.tap sends a down and an up event, because the rows react through item touch
        // listeners rather than click listeners.
        Backend.tap(points, points.getChildAt(0));
        assertTrue(current() instanceof PassengerInfoFragment);
        // The passenger screen gets the whole booking as a parcelable under this argument key.
        SeatLayoutData seatLayoutData = ((PassengerInfoData) current().getArguments()
                .getParcelable("parcelableFragmentItem")).getSeatLayoutData();
        assertEquals("Fatullah Launch Ghat", seatLayoutData.getSelectedBoardingPoint().getLocationName());
        assertEquals(12, seatLayoutData.getSelectedBoardingPoint().getTripPointId());
        assertEquals("104", ((SeatNumberData) seatLayoutData.getSelectedSeat().get(0)).getSeatNumber());
    }

    /** Limits: 2 cabins, 10 for company 8, 1 for company 8 to Kolkata; a refused tap reserves nothing. */
    @Test
    public void cabinLimitsGiveTheirToasts() {
        openPicker("101", 75);
        tapCabin(0, "101");
        tapCabin(0, "102");
        tapCabin(0, "105");
        assertEquals("You can select maximum 2 cabins.", ShadowToast.getTextOfLatestToast());
        assertTrue(freeForOthers("105"));
        tapCabin(0, "102");
        assertTrue(freeForOthers("102"));
        assertEquals("101", text(R.id.add_seat_text_view));

        openPicker("102", 76);
        // Taps eleven cabins, 101 to 111; the eleventh must be refused.
        for (int cabin = 101; cabin <= 111; cabin++) {
            tapCabin(0, String.valueOf(cabin));
        }
        assertEquals("You can select maximum 10 cabins.", ShadowToast.getTextOfLatestToast());
        assertEquals(10, FullSeatLayoutFragment.selectedSeats.size());
        assertTrue(freeForOthers("111"));

        // Starts 77 days ahead. Day-of-week values run from 1 for Monday to 7 for Sunday, so only
        // 2 and 5 leave a remainder of 2; from a Sunday (7) the loop steps to Monday (1), then to
        // Tuesday (2), two days later.
        int days = 77;
        // Trip 701 sails on Tuesdays (2) and Fridays (5) only.
        while (LocalDate.now().plusDays(days).getDayOfWeek().getValue() % 3 != 2) {
            days++;
        }
        // Set before openPicker, because the destination is picked inside it.
        to = "Kolkata";
        openPicker("701", days);
        tapCabin(0, "101");
        tapCabin(0, "102");
        assertEquals("You can select maximum 1 cabin.", ShadowToast.getTextOfLatestToast());
        assertTrue(freeForOthers("102"));
    }

    /** A cabin another device took after the layout came is refused with the server's message. */
    @Test
    public void cabinHeldByAnotherDeviceIsRefusedAndShownBooked() {
        openPicker("101", 78);
        // Another device takes ticket 1006 after this device has loaded the layout, so the tile
        // still looks free when tapped.
        assertTrue(server("/seat/reserve", "trip_id=" + tripId + "&trip_route_id=5101&ticket_id=1006&android_device_id=other-78").has("data"));

        // The app's reserve request is refused, and the server's message becomes the toast.
        tapCabin(0, "106");
        assertEquals("Cabin 106 is being booked by someone else.", ShadowToast.getTextOfLatestToast());
        // A refused cabin gets the plain booked drawable, not the single-cabin booked one the
        // layout uses.
        assertEquals(R.drawable.cabin_booked, background(tile(0, "106")));
        assertFalse(tile(0, "106").isEnabled());
        assertEquals(0, FullSeatLayoutFragment.selectedSeats.size());
        assertFalse(main.findViewById(R.id.done_button).isEnabled());
    }

    /** Back releases every chosen cabin on the server, one after the other, and leaves to the trip list. */
    @Test
    public void backReleasesEveryChosenCabinAndReturnsToTripList() {
        openPicker("101", 79);
        tapCabin(0, "112");
        ((ViewPager) main.findViewById(R.id.floor_view_pager)).setCurrentItem(1);
        // Gives the pager time to lay out the second floor's page before its tile is tapped.
        Backend.idleFor(50);
        tapCabin(1, "203");
        assertFalse(freeForOthers("112"));
        assertFalse(freeForOthers("203"));

        // Back must release both holds, one per floor, before the trip list returns.
        main.onBackPressed();
        Backend.idleUntil(() -> current() instanceof BookTicketFragment, 10000);
        assertTrue(freeForOthers("112"));
        assertTrue(freeForOthers("203"));
        // No page fragment of the picker may remain after leaving.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof FullSeatLayoutFragment);
        }
    }

    /** Cabin 1 is not cabin 10: with 10 chosen, a tap on 1 reserves it as well. */
    @Test
    public void cabinWhoseNumberIsPartOfAnothersIsReservedOnItsOwn() {
        to = "Chandpur";
        openPicker("501", 81);
        // 10 is chosen first, so taking 1 afterwards checks that a cabin whose number is contained
        // in another's is still treated as its own.
        tapCabin(0, "10");
        tapCabin(0, "1");
        assertEquals("1, 10", text(R.id.add_seat_text_view));
        assertFalse(freeForOthers("1"));
        assertFalse(freeForOthers("10"));
    }

    /** On a device whose numbers take a decimal comma the fare still adds up. */
    @Test
    public void fareAddsUpInACommaDecimalLocale() {
        Locale locale = Locale.getDefault();
        // Set only around the picker's setup and the tap, and restored in finally so later tests
        // in the same JVM use the usual locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            openPicker("101", 82);
            tapCabin(0, "101");
        } finally {
            Locale.setDefault(locale);
        }
        // Cabin 101 is listed at 900 in the layout and shows as 850.0 after the route discount,
        // even when decimals use commas.
        assertEquals("\u09F3 850.0", text(R.id.new_base_fare_text_view));
        assertTrue(main.findViewById(R.id.done_button).isEnabled());
    }

    // ---- helpers ----

    private Fragment current() {
        // Whatever fragment the activity's container holds at the moment.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Lets the click's posted work run before the caller checks the result.
        Backend.idleFor(50);
    }

    /** Main search Dhaka -> to on today + days, then a tap on the trip whose id starts so. */
    private void openPicker(String trip, int days) {
        // Every call launches anew with its own device id, so holds made by an earlier picker in
        // the same test belong to another device.
        main = Backend.launch();
        // As in a new process: a coupon applied by an earlier test in this JVM is not this trip's.
        Constant.KEY_IS_COUPON_APPLIED = false;
        Backend.pickCity(main, R.id.from_city_holder, "Dhaka");
        Backend.pickCity(main, R.id.to_city_holder, to);
        click(R.id.change_journey_date_button);
        LocalDate date = LocalDate.now().plusDays(days);
        // What the calendar view calls when the user picks that day (its months count from 0).
        ((CalendarFragment) current()).onSelectedDayChange(null, date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // Lets the date change reach the main search before searching.
        Backend.idleFor(50);
        click(R.id.main_search_button);
        openTrip(trip);
    }

    /** A tap on the trip list's trip whose id starts so, until its cabins show. */
    private void openTrip(String trip) {
        RecyclerView trips = main.findViewById(R.id.book_ticket_recycler_view);
        // The list fills from the server; an empty list would make the loop below tap nothing.
        Backend.idleUntil(() -> trips.getChildCount() > 0, 10000);
        BookTicketListAdapter adapter = (BookTicketListAdapter) trips.getAdapter();
        for (int i = 0; i < trips.getChildCount(); i++) {
            if ((tripId = adapter.getItem(i).getTripRoute().getTripId()).startsWith(trip)) {
                Backend.tap(trips, trips.getChildAt(i));
                break;
            }
        }
        // If no trip matches, nothing is tapped and this wait fails; it also waits for the second
        // floor's tile 201, so both pages exist before any tile lookups.
        Backend.idleUntil(() -> current() instanceof FullSeatLayoutContainerFragment && tile(1, "201") != null, 10000);
    }

    private static String tripId(String trip, int days) {
        // The trip prefix followed by the journey date in yyyyMMdd form, as the stub server names
        // its trips.
        return trip + LocalDate.now().plusDays(days).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** Taps a cabin and idles until its answer shows: a changed selection or a second toast. */
    private void tapCabin(int floor, String number) {
        // Counts taken before the tap: the wait ends once the selection size changes or two more
        // toasts have appeared, so a single new toast does not end it.
        int selected = FullSeatLayoutFragment.selectedSeats.size();
        int toasts = ShadowToast.shownToastCount();
        tile(floor, number).performClick();
        Backend.idleUntil(() -> FullSeatLayoutFragment.selectedSeats.size() != selected
                || ShadowToast.shownToastCount() > toasts + 1, 10000);
    }

    private String text(int id) {
        // Searches the whole window, so texts in any fragment on screen can be read.
        return text(main.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int background(View view) {
        // The resource id that the view's background drawable was built from.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Whether another device sees the cabin free in the trip's layout on the server. */
    private boolean freeForOthers(String number) {
        // Asks as the observer device, so this device's own holds show as taken rather than as its
        // own.
        JsonObject layout = server("/seat/layout", "trip_id=" + tripId + "&trip_route_id="
                + SeatLayoutFragment.seatLayoutDataTemp.getTripRouteId() + "&android_device_id=observer");
        // The layout nests one array of cells per floor under data.seat.seat_numbers.
        for (JsonElement floor : layout.getAsJsonObject("data").getAsJsonObject("seat").getAsJsonArray("seat_numbers")) {
            for (JsonElement cell : floor.getAsJsonArray()) {
                if (cell.getAsJsonObject().get("seat_number").getAsString().equals(number)) {
                    // An availability of 1 means the cabin is free.
                    return cell.getAsJsonObject().get("seat_availability").getAsInt() == 1;
                }
            }
        }
        // A number the layout lacks fails the test instead of counting as booked.
        throw new AssertionError("no cabin " + number);
    }

    private GridView grid(int floor) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Pages are told apart by their floorNumber argument ("0", "1"); a page without a view
            // yet is skipped.
            if (f instanceof FullSeatLayoutFragment && f.getView() != null
                    && String.valueOf(floor).equals(f.getArguments().getString("floorNumber"))) {
                return f.getView().findViewById(R.id.grid_view);
            }
        }
        // Null when that floor's page does not exist yet, which lets openTrip's wait poll it.
        return null;
    }

    private TextView tile(int floor, String number) {
        GridView grid = grid(floor);
        // Returns null when the grid is missing or no tile's tag carries this exact number.
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            if (((SeatNumberData) grid.getChildAt(i).getTag()).getSeatNumber().equals(number)) {
                return (TextView) grid.getChildAt(i);
            }
        }
        return null;
    }

    /** A request to stubs/server as another device or client would send it. */
    private static JsonObject server(String path, String query) {
        try {
            // The base URL is the system property that Backend.start points at the stub server.
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("launch.base.url") + path + "?" + query).openConnection();
            // Layout reads use GET; every other path, such as reserving, uses POST.
            c.setRequestMethod(path.contains("layout") ? "GET" : "POST");
            // Error responses are read from the error stream, so a refusal's JSON body can still
            // be parsed.
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            // Any I/O or parse failure fails the test directly.
            throw new AssertionError(e);
        }
    }
}
