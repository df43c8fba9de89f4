/*
 * Runs the app as a single activity: each screen is a BaseFragment built by id in fragmentChange
 * and swapped into one container, with the fragment stack list passed along so the screen knows
 * where back leads. onCreate must bind the views and open the main search first, which also sets
 * currentFragment before any back press reaches it. System back presses go to currentFragment, and
 * the three-argument onBackPressed either closes the app or changes screen again. Top bar buttons
 * and slide menu items route through onClick and onItemSelect, while the profile item and trips
 * item follow the login state kept in UserStatus.
 */
package com.rennevio.launch.consumer.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.rennevio.launch.consumer.R;
import com.rennevio.launch.consumer.activity.listener.OnFragmentInteractionListener;
import com.rennevio.launch.consumer.activity.listener.OnSlideMenuItemClickListener;
import com.rennevio.launch.consumer.api.data.item.user.UserStatus;
import com.rennevio.launch.consumer.fragment.BaseFragment;
import com.rennevio.launch.consumer.fragment.BookTicketFragment;
import com.rennevio.launch.consumer.fragment.CalendarFragment;
import com.rennevio.launch.consumer.fragment.CancelTicketFragment;
import com.rennevio.launch.consumer.fragment.CardDetailsFragment;
import com.rennevio.launch.consumer.fragment.CashOnDeliveryFragment;
import com.rennevio.launch.consumer.fragment.FilterFragment;
import com.rennevio.launch.consumer.fragment.FullSeatLayoutContainerFragment;
import com.rennevio.launch.consumer.fragment.InternetBankingDetailsFragment;
import com.rennevio.launch.consumer.fragment.MainSearchFragment;
import com.rennevio.launch.consumer.fragment.OffersFragment;
import com.rennevio.launch.consumer.fragment.PassengerInfoFragment;
import com.rennevio.launch.consumer.fragment.PaymentDetailsFragment;
import com.rennevio.launch.consumer.fragment.RecentSearchFragment;
import com.rennevio.launch.consumer.fragment.SeatLayoutFragment;
import com.rennevio.launch.consumer.fragment.TermsAndConditionsFragment;
import com.rennevio.launch.consumer.fragment.TicketDetailsFragment;
import com.rennevio.launch.consumer.fragment.TicketSuccessFragment;
import com.rennevio.launch.consumer.fragment.TopSearchFragment;
import com.rennevio.launch.consumer.fragment.TripHistoryFragment;

import java.util.ArrayList;

/**
 * Hosts every screen by its fragment id in one container, and the slide menu. The main search
 * screen carries the top bar with the menu button and the cancellation rules.
 */
public class MainAppActivity extends AppCompatActivity implements OnFragmentInteractionListener,
        OnSlideMenuItemClickListener, View.OnClickListener {
    private static final String TAG = MainAppActivity.class.getSimpleName();
    /**
     * Request code tying the CALL_PHONE permission request in call to its answer in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_PHONE_CALL = 100;
    // The help line MainSearchFragment calls.
    private static final String HELP_LINE_NUMBER = "12345";

    private DrawerLayout drawerLayout;
    private View mainTopBar;
    private TextView profileTextView;
    private TextView myTripsMenuItem;
    /**
     * The screen last put in the container; system back presses are handed to it.
     */
    private BaseFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate(Bundle savedInstanceState)");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_app);

        drawerLayout = findViewById(R.id.drawer_layout);
        mainTopBar = findViewById(R.id.main_top_bar);
        profileTextView = findViewById(R.id.profile_text_view);
        myTripsMenuItem = findViewById(R.id.my_trips_menu_item);

        findViewById(R.id.menu_button).setOnClickListener(this);
        findViewById(R.id.cancellation_rules_button).setOnClickListener(this);
        profileTextView.setOnClickListener(this);
        myTripsMenuItem.setOnClickListener(this);
        findViewById(R.id.book_ticket_menu_item).setOnClickListener(this);
        findViewById(R.id.call_support_menu_item).setOnClickListener(this);
        findViewById(R.id.offers_menu_item).setOnClickListener(this);
        findViewById(R.id.terms_menu_item).setOnClickListener(this);

        // An empty stack makes the main search the root, with nothing behind it.
        fragmentChange(MAIN_SEARCH_FRAGMENT_ID, null, new ArrayList<Integer>());
    }

    /**
     * The profile part follows the login state, which LoginActivity may have changed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so returning from LoginActivity after a successful login shows the
        // name and the trips item without a restart.
        UserStatus userStatus = new UserStatus(this);
        if (userStatus.isLogin()) {
            profileTextView.setText(userStatus.getUser_full_name());
            // My trips is offered only to a logged-in user.
            myTripsMenuItem.setVisibility(View.VISIBLE);
        } else {
            profileTextView.setText(R.string.log_in);
            myTripsMenuItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void fragmentChange(int destinationFragmentId, Parcelable parcelable, ArrayList<Integer> fragmentStack) {
        Log.d(TAG, "fragmentChange " + destinationFragmentId + " " + fragmentStack);
        BaseFragment fragment;
        // Each case builds its screen with the same stack and parcelable; the parcelable may be
        // null, as it is for every menu and top bar entry.
        switch (destinationFragmentId) {
            case MAIN_SEARCH_FRAGMENT_ID:
                fragment = MainSearchFragment.newInstance(fragmentStack, parcelable);
                break;
            case CALENDER_FRAGMENT_ID:
                fragment = CalendarFragment.newInstance(fragmentStack, parcelable);
                break;
            case RECENT_SEARCH_FRAGMENT_ID:
                fragment = RecentSearchFragment.newInstance(fragmentStack, parcelable);
                break;
            case BOOK_TICKET_FRAGMENT_ID:
                fragment = BookTicketFragment.newInstance(fragmentStack, parcelable);
                break;
            case TOP_SEARCH_FRAGMENT_ID:
                fragment = TopSearchFragment.newInstance(fragmentStack, parcelable);
                break;
            case TERMS_AND_CONDITION_FRAGMENT_ID:
                fragment = TermsAndConditionsFragment.newInstance(fragmentStack, parcelable);
                break;
            case CANCEL_TICKET_FRAGMENT_ID:
                fragment = CancelTicketFragment.newInstance(fragmentStack, parcelable);
                break;
            case OFFERS_FRAGMENT_ID:
                fragment = OffersFragment.newInstance(fragmentStack, parcelable);
                break;
            case SEAT_LAYOUT_FRAGMENT_ID:
                fragment = SeatLayoutFragment.newInstance(fragmentStack, parcelable);
                break;
            case PASSENGER_INFO_FRAGMENT_ID:
                fragment = PassengerInfoFragment.newInstance(fragmentStack, parcelable);
                break;
            case PAYMENT_DETAILS_FRAGMENT_ID:
                fragment = PaymentDetailsFragment.newInstance(fragmentStack, parcelable);
                break;
            case PAYMENT_DETAILS_COD_FRAGMENT_ID:
                fragment = CashOnDeliveryFragment.newInstance(fragmentStack, parcelable);
                break;
            case FILTER_FRAGMENT_ID:
                fragment = FilterFragment.newInstance(fragmentStack, parcelable);
                break;
            case TICKET_DETAILS_FRAGMENT_ID:
                fragment = TicketDetailsFragment.newInstance(fragmentStack, parcelable);
                break;
            case TICKET_BUY_SUCCESS_FRAGMENT_ID:
                fragment = TicketSuccessFragment.newInstance(fragmentStack, parcelable);
                break;
            case CARD_DETAILS_FRAGMENT_ID:
                fragment = CardDetailsFragment.newInstance(fragmentStack, parcelable);
                break;
            case INTERNET_BANKING_DETAILS_FRAGMENT_ID:
                fragment = InternetBankingDetailsFragment.newInstance(fragmentStack, parcelable);
                break;
            case TRIP_DETAILS_FRAGMENT_ID:
                fragment = TripHistoryFragment.newInstance(fragmentStack, parcelable);
                break;
            case FULLSEAT_LAYOUT_CONTAINER_FRAGMENT_ID:
                fragment = FullSeatLayoutContainerFragment.newInstance(fragmentStack, parcelable);
                break;
            // An unknown id leaves the current screen, the top bar and the drawer lock as they
            // were.
            default:
                Log.e(TAG, "no screen has the id " + destinationFragmentId);
                return;
        }
        // Set before the transaction, so a system back press goes to the new screen at once.
        currentFragment = fragment;
        // The top bar and the slide menu belong to the main search screen only.
        boolean mainSearch = destinationFragmentId == MAIN_SEARCH_FRAGMENT_ID;
        mainTopBar.setVisibility(mainSearch ? View.VISIBLE : View.GONE);
        // Locked closed elsewhere, so the drawer cannot be swiped open on other screens.
        drawerLayout.setDrawerLockMode(mainSearch ? DrawerLayout.LOCK_MODE_UNLOCKED
                : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Replies of network requests change the screen too, possibly after the state was saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void fragmentChange(int destinationFragmentId, ArrayList<Integer> fragmentStack) {
        // A screen change with no data to carry.
        fragmentChange(destinationFragmentId, null, fragmentStack);
    }

    /**
     * NULL_FRAGMENT_ID comes from a screen with no id left to go back to: the app closes.
     */
    @Override
    public void onBackPressed(Parcelable parcelable, int destinationFragmentId, ArrayList<Integer> fragmentStack) {
        Log.d(TAG, "onBackPressed " + destinationFragmentId + " " + fragmentStack);
        if (destinationFragmentId == NULL_FRAGMENT_ID) {
            finish();
        } else {
            // The parcelable is passed along so the earlier screen can be rebuilt with its data.
            fragmentChange(destinationFragmentId, parcelable, fragmentStack);
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first, so back closes the menu before it leaves the
        // screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else {
            // currentFragment is set here, since onCreate opens the main search before any back
            // press can arrive.
            currentFragment.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        // Hands the result on to the fragment that started the activity.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_button:
                // Reachable only on the main search, where the top bar shows and the drawer is
                // unlocked.
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.cancellation_rules_button:
                // The stack holds only the main search id, so back from the rules returns there.
                fragmentChange(CANCEL_TICKET_FRAGMENT_ID, null, backToMainSearch());
                break;
            case R.id.profile_text_view:
                // For a logged-in user the profile item only closes the drawer; the shown name is
                // refreshed by onResume.
                if (!new UserStatus(this).isLogin()) {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                closeDrawer();
                break;
            case R.id.my_trips_menu_item:
                // The trips item is visible only while logged in, as onResume sets it.
                fragmentChange(TRIP_DETAILS_FRAGMENT_ID, null, backToMainSearch());
                closeDrawer();
                break;
            case R.id.book_ticket_menu_item:
                onItemSelect(BOOK_TICKET);
                break;
            case R.id.call_support_menu_item:
                onItemSelect(CALL_SUPPORT);
                break;
            case R.id.offers_menu_item:
                onItemSelect(OFFERS);
                break;
            case R.id.terms_menu_item:
                onItemSelect(TERMS_AND_CONDITIONS);
                break;
        }
    }

    @Override
    public void onItemSelect(int item) {
        Log.d(TAG, "onItemSelect " + item);
        switch (item) {
            case BOOK_TICKET:
                // Same as at startup: the main search with an empty stack, dropping any way back.
                fragmentChange(MAIN_SEARCH_FRAGMENT_ID, null, new ArrayList<Integer>());
                break;
            case CALL_SUPPORT:
                call();
                break;
            case OFFERS:
                fragmentChange(OFFERS_FRAGMENT_ID, null, backToMainSearch());
                break;
            case TERMS_AND_CONDITIONS:
                fragmentChange(TERMS_AND_CONDITION_FRAGMENT_ID, null, backToMainSearch());
                break;
        }
        // The drawer closes after every item, including the call and any unknown item.
        closeDrawer();
    }

    @Override
    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * The menu and the top bar show only on the main search, so their screens go back to it.
     */
    private ArrayList<Integer> backToMainSearch() {
        // A new list on each call, so screens that change their stack never share one.
        ArrayList<Integer> fragmentStack = new ArrayList<>();
        fragmentStack.add(MAIN_SEARCH_FRAGMENT_ID);
        return fragmentStack;
    }

    private void call() {
        // Below Android 6.0 the permission is granted at install, so the call starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Nothing is dialled now; onRequestPermissionsResult calls back into call if the user
            // grants it.
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_PHONE_CALL);
        } else {
            // ACTION_CALL dials straight away rather than opening the dialer, which is why
            // CALL_PHONE is required.
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + HELP_LINE_NUMBER));
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_PHONE_CALL) {
            // An empty result, as when the request is interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Re-entering call now passes the permission check and dials.
                call();
            } else {
                Toast.makeText(this, "Sorry!!! Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
