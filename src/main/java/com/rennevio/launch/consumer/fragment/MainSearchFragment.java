/*
 * Runs the journey search screen. It keeps a BookTicketData draft holding the from and to cities
 * and a date, shows that date split into day, weekday, month and year, and passes the draft to
 * other screens through onFragmentChangeCallListener.fragmentChange. onCreate builds calendar and
 * bookTicketData from the inherited parcelable, which may be a BookTicketData, a CalendarData, or
 * neither (meaning today). The initialize overrides then bind the views and fill them from that
 * state, and onActivityCreated redraws the date labels from the parcelable. Each path to another
 * screen first appends MAIN_SEARCH_FRAGMENT_ID to the inherited previousFragmentIds. The helpline
 * button asks for the CALL_PHONE permission at runtime when the platform needs it.
 */
package com.rennevio.launch.consumer.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennevio.launch.consumer.R;
import com.rennevio.launch.consumer.fragment.item.BookTicketData;
import com.rennevio.launch.consumer.fragment.item.CalendarData;
import com.rennevio.launch.consumer.util.AppManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import static com.rennevio.launch.consumer.activity.listener.OnFragmentInteractionListener.BOOK_TICKET_FRAGMENT_ID;
import static com.rennevio.launch.consumer.activity.listener.OnFragmentInteractionListener.CALENDER_FRAGMENT_ID;
import static com.rennevio.launch.consumer.activity.listener.OnFragmentInteractionListener.MAIN_SEARCH_FRAGMENT_ID;
import static com.rennevio.launch.consumer.activity.listener.OnFragmentInteractionListener.RECENT_SEARCH_FRAGMENT_ID;
import static com.rennevio.launch.consumer.activity.listener.OnFragmentInteractionListener.TOP_SEARCH_FRAGMENT_ID;

/*
This class allow users to
1. Change Departing date
2. Change Departing City
3. Change Destination City
4. Go to search result section
 */

public class MainSearchFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "MainSearchFragment";

    /**
     * Journey date used to fill the date views and as the fallback date in searchTrip. It is set
     * only in onCreate; updateUIComponent works on its own local calendar and leaves this field
     * alone.
     */
    private Calendar calendar;

    /**
     * Draft handed to the calendar, city and recent-search screens. It is created in onCreate, and
     * onClick creates a new one if it is null.
     */
    private BookTicketData bookTicketData;

    private Button recentSearchFragmentButton;

    private TextView fromCityEditText;
    private TextView toCityEditText;
    private TextView journeyDateTextView;
    private TextView journeyDayTextView;
    private TextView journeyMonthTextView;
    private TextView specialTextView;
    private TextView journeyYearTextView;
    private View changeJourneyDateButton;
    private ImageButton interchangeImageButton;

    private TextView helpLineNumberTextView;
    private View fromCityHolder;
    private View toCityHolder;
    private TextView tvAppTitle;

    private LinearLayout mainSearchButton;

    /**
     * With Locale.US, MMM gives the short English month, such as Mar, and EEEE below gives the
     * full weekday, such as Tuesday, whatever the device language. Both are shared static
     * SimpleDateFormat objects, which are not thread-safe; here they are used only from view setup
     * and callbacks.
     */
    private static final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.US);
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.US);

    private AppManager appManager;
    /**
     * Request code sent with requestPermissions in call(). onRequestPermissionsResult only reacts
     * when the code it gets back matches this value.
     */
    private static final int PERMISSIONS_REQUEST_PHONE_CALL = 100;
    //String[] for permissions needed
    private static String[] PERMISSIONS_PHONECALL = {Manifest.permission.CALL_PHONE};

    /**
     * Packs the back-stack ids under previousFragmentId and the incoming item under
     * parcelableFragmentItem. These keys must stay in step with the code that reads the arguments
     * back. The id list must not be null because its toString is logged. A null parcelable is
     * allowed, and onCreate then uses today's date.
     */
    public static MainSearchFragment newInstance(ArrayList<Integer> previousFragmentId, Parcelable parcelable) {
        Log.d(TAG, "newInstance(@FragmentId int previousFragmentId, Parcelable parcelable)");
        Log.i(TAG, "previousFragmentIds - " + previousFragmentId.toString());
        if (parcelable != null) {
            Log.i(TAG, "parcelable - " + parcelable.toString());
        } else {
            Log.i(TAG, "parcelable is null");
        }
        MainSearchFragment fragment = new MainSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("previousFragmentId", previousFragmentId);
        bundle.putParcelable("parcelableFragmentItem", parcelable);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate(@Nullable Bundle savedInstanceState)");
        super.onCreate(savedInstanceState);
        // Defaults to the current date; replaced below when a BookTicketData or CalendarData arrives.
        calendar = new GregorianCalendar();
        // Created here, before the views are built, because initializeTextViewComponents uses it
        // for the date wording and the discount title.
        appManager = new AppManager(getActivity());
        if (parcelable != null) {
            if (parcelable instanceof BookTicketData) {
                bookTicketData = (BookTicketData) parcelable;
                // A BookTicketData is kept as the draft unchanged, and its date becomes calendar.
                // GregorianCalendar expects a month counted from 0. CalendarData's month is passed
                // straight through, which matches the way CalendarData is built from
                // calendar.get(Calendar.MONTH) further down.
                calendar = new GregorianCalendar(bookTicketData.getCalendarData().getYear(),
                        bookTicketData.getCalendarData().getMonth(),
                        bookTicketData.getCalendarData().getDay());
            } else {
                // A CalendarData gives the date; any other parcelable type is treated like no
                // parcelable and keeps today's. A fresh ticket is stamped with the date.
                if (parcelable instanceof CalendarData) {
                    CalendarData calendarData = (CalendarData) parcelable;
                    calendar = new GregorianCalendar(calendarData.getYear(), calendarData.getMonth(), calendarData.getDay());
                }
                bookTicketData = new BookTicketData();
                bookTicketData.setCalendarData(new CalendarData(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)));
            }
        } else {
            // With no parcelable, the new draft is stamped with the default calendar's date, which
            // is the current day.
            bookTicketData = new BookTicketData();
            bookTicketData.setCalendarData(new CalendarData(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)");
        // Inflates the layout only while rootView is null, so a later onCreateView reuses the same
        // view tree. The base onCreateView decides what is returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main_search, container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated(@Nullable Bundle savedInstanceState)");
        super.onActivityCreated(savedInstanceState);

        // Redraws the date labels and the Today or Tomorrow label from the incoming date. With no
        // parcelable, or a parcelable of another type, the labels keep the values
        // initializeTextViewComponents set from calendar.
        if (parcelable != null && parcelable instanceof CalendarData) {
            updateUIComponent((CalendarData) parcelable);
        } else if (parcelable != null && parcelable instanceof BookTicketData) {
            updateUIComponent(((BookTicketData) parcelable).getCalendarData());
        }
    }

    @Override
    void initializeEditTextComponents() {
        Log.d(TAG, "initializeEditTextComponents()");
        fromCityEditText = rootView.findViewById(R.id.from_city_edit_text);
        toCityEditText = rootView.findViewById(R.id.to_city_edit_text);
        // Fills the city fields from the draft. When a BookTicketData arrives from another screen,
        // its cities appear here.
        if (bookTicketData != null) {
            fromCityEditText.setText(bookTicketData.getFromCity());
            toCityEditText.setText(bookTicketData.getToCity());
        }
    }

    @Override
    void initializeButtonComponents() {
        Log.d(TAG, "initializeButtonComponents()");
        changeJourneyDateButton = rootView.findViewById(R.id.change_journey_date_button);
        mainSearchButton = rootView.findViewById(R.id.main_search_button);
        recentSearchFragmentButton = rootView.findViewById(R.id.recent_search_fragment_button);
        interchangeImageButton = rootView.findViewById(R.id.interchange_image_button);
    }

    @Override
    void initializeTextViewComponents() {
        Log.d(TAG, "initializeTextViewComponents()");

        journeyDateTextView = findViewById(R.id.journey_date_text_view);

        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The string from useDateTerminology is passed through Html.fromHtml, so any markup in it
        // is rendered, not shown as text. updateUIComponent renders the day label the same way.
        String date = appManager.useDateTerminology(day);
        journeyDateTextView.setText(Html.fromHtml(date));

        journeyDayTextView = findViewById(R.id.journey_day_text_view);
        journeyDayTextView.setText(dayFormat.format(calendar.getTime()));

        journeyMonthTextView = findViewById(R.id.journey_month_text_view);
        journeyMonthTextView.setText(monthFormat.format(calendar.getTime()));

        journeyYearTextView = findViewById(R.id.journey_year_text_view);
        // Prints the year as a plain integer using the default locale.
        journeyYearTextView.setText(String.format("%d", calendar.get(Calendar.YEAR)));

        specialTextView = findViewById(R.id.special_text_view);

        helpLineNumberTextView = findViewById(R.id.help_line_number_text_view);

        /*for discount on 1st order text on branding text view*/
        tvAppTitle = findViewById(R.id.tvAppTitle);
        // getDiscount picks the title. When it is true, a gift-card icon is placed on the left
        // with the double-discount text; otherwise only the plain search title is shown.
        if (appManager.getDiscount()) {
            tvAppTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_card_giftcard_white_24dp,
                    0,
                    0,
                    0);
            tvAppTitle.setText("Double Discount on 1st Order");
        } else {
            tvAppTitle.setText("Search and Buy Launch Tickets");
        }

    }

    @Override
    void initializeOtherViewComponents() {
        Log.d(TAG, "initializeOtherViewComponents()");
        fromCityHolder = findViewById(R.id.from_city_holder);
        toCityHolder = findViewById(R.id.to_city_holder);

    }

    @Override
    void initializeOnclickListener() {
        Log.d(TAG, "initializeOnclickListener()");
        // Every clickable view is routed to onClick. removeOnclickListener must clear the same
        // seven views.
        fromCityHolder.setOnClickListener(this);
        toCityHolder.setOnClickListener(this);
        changeJourneyDateButton.setOnClickListener(this);
        mainSearchButton.setOnClickListener(this);
        recentSearchFragmentButton.setOnClickListener(this);
        helpLineNumberTextView.setOnClickListener(this);
        interchangeImageButton.setOnClickListener(this);
    }

    @Override
    void removeOnclickListener() {
        Log.d(TAG, "removeOnclickListener()");
        fromCityHolder.setOnClickListener(null);
        toCityHolder.setOnClickListener(null);
        changeJourneyDateButton.setOnClickListener(null);
        mainSearchButton.setOnClickListener(null);
        recentSearchFragmentButton.setOnClickListener(null);
        helpLineNumberTextView.setOnClickListener(null);
        interchangeImageButton.setOnClickListener(null);
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "removeOnclickListener()");
        // Makes sure a draft exists before any branch below passes it on.
        if (bookTicketData != null) {
            bookTicketData.setCalendarData(bookTicketData.getCalendarData());
        } else {
            bookTicketData = new BookTicketData();
        }

        switch (view.getId()) {
            case R.id.change_journey_date_button:
                openDatePickerFragment(bookTicketData);
                break;

            case R.id.from_city_holder:
                // The field being edited gets a change: prefix, and the other field goes through
                // as plain text. For example, with from A and to B, tapping the from field sends
                // toCity B and fromCity change:A.
                openTopCityFragment(bookTicketData, toCityEditText.getText().toString().trim(),
                        "change:" + fromCityEditText.getText().toString().trim());
                break;

            case R.id.to_city_holder:
                // Mirror of the case above: tapping the to field sends toCity change:B and
                // fromCity A.
                openTopCityFragment(bookTicketData, "change:" + toCityEditText.getText().toString().trim(),
                        fromCityEditText.getText().toString().trim());

                break;

            case R.id.main_search_button:
                searchTrip();
                break;

            case R.id.help_line_number_text_view:
                call();
                break;

            case R.id.interchange_image_button:
                interchangeCities();
                break;

            case R.id.recent_search_fragment_button:
                openRecentSearchFragment();
                break;
        }
    }

    /**
     * Redraws the date views from calendarData using a local calendar, so the calendar field keeps
     * its onCreate value. The special label reads Today or Tomorrow. For any other date it is set
     * to GONE, and nothing in this method makes it visible again. A null calendarData is only
     * logged.
     */
    private void updateUIComponent(CalendarData calendarData) {
        Log.d(TAG, "updateUIComponent(CalendarData calendarData)");
        if (calendarData != null) {
            Log.i(TAG, calendarData.toString());
            Calendar calendar = new GregorianCalendar(calendarData.getYear(),
                    calendarData.getMonth(),
                    calendarData.getDay());

            int day = calendar.get(Calendar.DAY_OF_MONTH);
            String date = appManager.useDateTerminology(day);
            journeyDateTextView.setText(Html.fromHtml(date));
            journeyDayTextView.setText(dayFormat.format(calendar.getTime()));
            journeyMonthTextView.setText(monthFormat.format(calendar.getTime()));

            if (checkSameDate(calendar)) {
                specialTextView.setText(R.string.today);
            } else if (isTomorrowDate(calendar)) {
                specialTextView.setText(R.string.tommorow);
            } else {
                specialTextView.setVisibility(View.GONE);
            }

            journeyYearTextView.setText(String.format("%d", calendar.get(Calendar.YEAR)));
        } else {
            Log.i(TAG, CalendarData.class.getSimpleName() + " is null ");
        }
    }

    /**
     * Adds one day-of-year to the current time. Calendar carries the change across month and year
     * ends, so on the last day of a year the result is the first day of the next year.
     */
    private boolean isTomorrowDate(Calendar newJourneyDate) {
        Log.d(TAG, "isTomorrowDate(Calendar newJourneyDate)");
        Log.i(TAG, newJourneyDate.toString());
        Calendar calendar = new GregorianCalendar();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        return checkSameDate(calendar, newJourneyDate);
    }

    private boolean checkSameDate(Calendar calendar) {
        Log.d(TAG, "checkSameDate(Calendar calendar)");
        Log.i(TAG, calendar.toString());
        return checkSameDate(calendar, new GregorianCalendar());
    }

    /**
     * Compares only year, month and day of month, so the time of day never affects the result.
     */
    private boolean checkSameDate(Calendar calendarOne, Calendar calendarTwo) {
        Log.d(TAG, "checkSameDate(Calendar calendarOne, Calendar calendarTwo)");
        Log.i(TAG, "calendarOne" + calendarOne.toString());
        Log.i(TAG, "calendarTwo" + calendarTwo.toString());
        return calendarOne.get(Calendar.YEAR) == calendarTwo.get(Calendar.YEAR)
                && calendarOne.get(Calendar.MONTH) == calendarTwo.get(Calendar.MONTH)
                && calendarOne.get(Calendar.DAY_OF_MONTH) == calendarTwo.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Checks three things in order: the from city is not empty after trimming, the to city is not
     * empty, and the two differ when case is ignored. It shows a toast for the first check that
     * fails and goes no further.
     */
    private void searchTrip() {
        Log.d(TAG, "searchTrip()");
        if (fromCityEditText.getText().toString().trim().length() == 0) {
            makeAToast("You must type the city from you want to travel", Toast.LENGTH_SHORT);
        } else if (toCityEditText.getText().toString().trim().length() == 0) {
            makeAToast("You must type the destination city you want to travel", Toast.LENGTH_SHORT);
        } else if (checkSameCity(toCityEditText, fromCityEditText)) {
            makeAToast("Your destination and leaving city can't be same", Toast.LENGTH_SHORT);
        } else {
            // A null parcelable is replaced by calendar's date and stored in the inherited field,
            // so later calls here find a CalendarData.
            if (parcelable == null) {
                parcelable = new CalendarData(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
            }

            // Builds a new BookTicketData from the trimmed field texts instead of reusing the
            // bookTicketData field, so the date comes only from the parcelable or calendar.
            BookTicketData bookTicketData = new BookTicketData();
            bookTicketData.setToCity(toCityEditText.getText().toString().trim());
            bookTicketData.setFromCity(fromCityEditText.getText().toString().trim());

            if (parcelable instanceof BookTicketData) {
                bookTicketData.setCalendarData(((BookTicketData) parcelable).getCalendarData());
            } else if (parcelable instanceof CalendarData) {
                bookTicketData.setCalendarData((CalendarData) parcelable);
            }


            // Covers a BookTicketData parcelable that has no CalendarData, and a parcelable of any
            // other type. In both cases calendar's date is used.
            if (bookTicketData.getCalendarData() == null) {
                bookTicketData.setCalendarData(new CalendarData(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)));
            }

            // Appended before each screen switch, as the other open methods also do.
            previousFragmentIds.add(MAIN_SEARCH_FRAGMENT_ID);

            onFragmentChangeCallListener.fragmentChange(BOOK_TICKET_FRAGMENT_ID,
                    bookTicketData,
                    previousFragmentIds);
        }
    }

    /**
     * Passes the draft as it stands. Unlike the date and city paths, this one does not copy the
     * field texts into the draft first.
     */
    private void openRecentSearchFragment() {
        Log.d(TAG, "openRecentSearchFragment()");
        previousFragmentIds.add(MAIN_SEARCH_FRAGMENT_ID);
        onFragmentChangeCallListener.fragmentChange(RECENT_SEARCH_FRAGMENT_ID,
                bookTicketData,
                previousFragmentIds);
    }

    private void openDatePickerFragment(BookTicketData bookTicketData) {
        Log.d(TAG, "openDatePickerFragment(BookTicketData bookTicketData)");
        Log.i(TAG, bookTicketData.toString());
        // Both branches store the same trimmed city texts, so the draft reaches the calendar
        // screen with the cities as currently shown.
        if (!(toCityEditText.getText().toString().length() == 0) || !(fromCityEditText.getText().toString().length() == 0)) {
            bookTicketData.setFromCity(fromCityEditText.getText().toString().trim());
            bookTicketData.setToCity(toCityEditText.getText().toString().trim());
            Log.d(TAG, "a");
        } else {
            bookTicketData.setFromCity(fromCityEditText.getText().toString().trim());
            bookTicketData.setToCity(toCityEditText.getText().toString().trim());
            Log.d(TAG, "b");
        }

        previousFragmentIds.add(MAIN_SEARCH_FRAGMENT_ID);
        onFragmentChangeCallListener.fragmentChange(CALENDER_FRAGMENT_ID,
                bookTicketData,
                previousFragmentIds);
    }

    private void openTopCityFragment(BookTicketData bookTicketData, String toCity, String fromCity) {
        Log.d(TAG, "openTopCityFragment(BookTicketData bookTicketData, String toCity, String fromCity)");
        Log.i(TAG, "bookTicketData - " + bookTicketData.toString());
        Log.i(TAG, "toCity - " + toCity);
        Log.i(TAG, "fromCity - " + fromCity);
        // Stores the already prefixed city strings built in onClick, so the city screen receives
        // the change: marker inside the draft.
        bookTicketData.setToCity(toCity);
        bookTicketData.setFromCity(fromCity);
        previousFragmentIds.add(MAIN_SEARCH_FRAGMENT_ID);
        onFragmentChangeCallListener.fragmentChange(TOP_SEARCH_FRAGMENT_ID,
                bookTicketData,
                previousFragmentIds);
    }

    /**
     * Swaps the two field texts, trimmed, and then copies the new values into the draft. This way
     * the next date or city screen sees the swapped order.
     */
    private void interchangeCities() {
        Log.d(TAG, "interchangeCities()");
        String fromCity = fromCityEditText.getText().toString().trim();
        fromCityEditText.setText(toCityEditText.getText().toString().trim());
        toCityEditText.setText(fromCity);

        if (bookTicketData != null) {
            bookTicketData.setFromCity(fromCityEditText.getText().toString());
            bookTicketData.setToCity(toCityEditText.getText().toString());
        }

    }

    /**
     * Lower-cases both texts from getText before comparing them with equals, so Port and PORT
     * count as the same city.
     */
    private boolean checkSameCity(TextView toCityEditText, TextView fromCityEditText) {
        Log.d(TAG, "checkSameCity(TextView toCityEditText, TextView fromCityEditText)");
        return getText(toCityEditText).toLowerCase().equals(getText(fromCityEditText).toLowerCase());
    }


    /*method to call helpline*/
    private void callHelpline() {
        Log.d(TAG, "callHelpline()");
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:12345"));
        startActivity(intent);
    }

    /**
     * From Android M on, CALL_PHONE is a runtime permission. Without it, the request is sent and
     * the call is left to onRequestPermissionsResult, which calls this method again once the
     * permission is granted. With the permission, or on older versions, ACTION_CALL starts at
     * once.
     */
    private void call() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.CALL_PHONE}
                        , PERMISSIONS_REQUEST_PHONE_CALL);
            } else {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + "12345"));
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + "12345"));
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Make sure it's our original CALL_PHONE request
        if (requestCode == PERMISSIONS_REQUEST_PHONE_CALL) {
            // An empty grantResults array, which Android delivers when the request is cancelled,
            // is handled as a denial and shows the toast.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                call();
            } else {
                Toast toast = Toast.makeText(getActivity(), "Sorry!!! Permission Denied", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
