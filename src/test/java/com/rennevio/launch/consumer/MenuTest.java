/*
 * Drives the launched main activity under Robolectric through the slide menu's items, the
 * cancellation rules button and CustomAlertDialog, and checks which fragment fills
 * fragment_container and what it shows. Every test starts from Backend.launch(). current() idles
 * briefly before it reads the container. menuItem() opens the drawer with the top bar's button,
 * steps it open through frames(), taps the item and steps it shut again, so each menu test needs
 * the drawer to reach each state within frames()'s step limit. The expired-offers test writes its
 * own offers through AppManager before the offers screen is opened.
 */
package com.rennevio.launch.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.rennevio.launch.consumer.activity.MainAppActivity;
import com.rennevio.launch.consumer.api.data.item.handshake.offer.RennevioOffer;
import com.rennevio.launch.consumer.fragment.CancelTicketFragment;
import com.rennevio.launch.consumer.fragment.MainSearchFragment;
import com.rennevio.launch.consumer.fragment.OffersFragment;
import com.rennevio.launch.consumer.fragment.TermsAndConditionsFragment;
import com.rennevio.launch.consumer.util.AppManager;
import com.rennevio.launch.consumer.util.Constant;
import com.rennevio.launch.consumer.util.OffersPreference;
import com.rennevio.launch.consumer.view.CustomAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The slide menu (book ticket, call support, offers, terms), the cancellation rules and
 * CustomAlertDialog, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenuTest {

    /**
     * Returns whatever fragment fills R.id.fragment_container after Backend.idleFor(50), so that a
     * transaction posted by the previous click can run before the read. Calling it twice, as the
     * book ticket test does, idles twice.
     */
    private static Fragment current(MainAppActivity main) {
        Backend.idleFor(50);
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Opens the slide menu with the top bar's menu button and taps one of its items. */
    private static void menuItem(MainAppActivity main, int itemId) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer is opened by the top bar's own button rather than by DrawerLayout.openDrawer,
        // so the button's wiring is part of what each menu test covers.
        main.findViewById(R.id.menu_button).performClick();
        // The item inside the drawer is clicked only after the drawer reports open. The assertion
        // fails the test if it does not open within frames()'s limit.
        assertTrue(frames(drawer, true));
        main.findViewById(itemId).performClick();
        // Tapping an item is expected to close the drawer too. frames() returns the final state,
        // so false here means closed.
        assertFalse(frames(drawer, false));
    }

    /** The drawer slides as frames are drawn, which Robolectric does not do: step it frame by frame. */
    private static boolean frames(DrawerLayout drawer, boolean open) {
        // Runs at most 100 steps of 16 each, about 1.6 seconds of animation, and leaves early as
        // soon as the drawer's state equals open.
        for (int i = 0; i < 100 && drawer.isDrawerOpen(GravityCompat.START) != open; i++) {
            Backend.idleFor(16);
            // computeScroll advances the drawer's settling by one frame; without it the open state
            // would not change between iterations.
            drawer.computeScroll();
        }
        // Returns the state reached rather than whether the target was met, so callers assert true
        // after opening and false after closing.
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    private static String text(View root, int id) {
        // The id must name a TextView under root, or the cast throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Picks "Book ticket" while a main search is already showing: the fragment is still a
     * MainSearchFragment but a new instance, so the menu replaces it rather than keeping the old
     * one.
     */
    @Test
    public void bookTicketGivesAFreshMainSearch() {
        MainAppActivity main = Backend.launch();
        Fragment before = current(main);
        menuItem(main, R.id.book_ticket_menu_item);
        assertTrue(current(main) instanceof MainSearchFragment);
        assertNotSame(before, current(main));
    }

    @Test
    public void callSupportAsksThePermissionThenCalls() {
        MainAppActivity main = Backend.launch();
        menuItem(main, R.id.call_support_menu_item);
        // The first requested permission must be CALL_PHONE. The request code read below is reused
        // to answer that same request.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Only the system's permission request starts, no call yet.
        assertFalse(Intent.ACTION_CALL.equals(shadowOf(main).getNextStartedActivity().getAction()));

        // The same code is fed back for both the denied and the granted answer, so both reach the
        // same permission handler.
        int code = shadowOf(main).getLastRequestedPermission().requestCode;
        main.onRequestPermissionsResult(code, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Denial gives this toast and starts nothing. getNextStartedActivity returns null because
        // the permission request's intent was already taken from the queue above.
        assertEquals("Sorry!!! Permission Denied", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Granted at the application level as well as in the result array, so a check of the held
        // permission made when the call starts also passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(code, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The started intent must be ACTION_CALL with the support number as a tel: URI, here
        // tel:12345.
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:12345", call.getDataString());
    }

    /**
     * Uses the offers the launch provides and checks that the adapter keeps only those still
     * valid, in order.
     */
    @Test
    public void offersShowTheHandshakesCurrentOffers() {
        MainAppActivity main = Backend.launch();
        menuItem(main, R.id.offers_menu_item);
        Fragment offers = current(main);
        assertTrue(offers instanceof OffersFragment);
        View root = offers.getView();
        RecyclerView list = root.findViewById(R.id.offers_recycler_view);
        // With at least one offer left, the no-offers text stays hidden.
        assertEquals(View.GONE, root.findViewById(R.id.no_offers_text_view).getVisibility());
        // The Eid offer of 2020 is dropped; the one till 2099 and the one without end stay.
        assertEquals(2, list.getAdapter().getItemCount());
        // Rows are read through the layout manager, so positions 0 and 1 must both be laid out on
        // the 360 by 640 dp screen set in @Config.
        View first = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Three trips, three discounts", text(first, R.id.offer_title_text_view));
        assertTrue(text(first, R.id.offer_description_text_view).startsWith("Your first three orders"));
        // The valid-till line carries the end date in yyyy-MM-dd HH:mm:ss form.
        assertTrue(text(first, R.id.offer_valid_till_text_view).contains("2099-12-31 23:59:59"));
        View second = list.getLayoutManager().findViewByPosition(1);
        assertEquals("Coupon LAUNCH100", text(second, R.id.offer_title_text_view));
        // An offer with no end date hides its valid-till line instead of showing it empty.
        assertEquals(View.GONE, second.findViewById(R.id.offer_valid_till_text_view).getVisibility());

        // System back from the offers screen returns to the main search rather than leaving the
        // activity.
        main.onBackPressed();
        assertTrue(current(main) instanceof MainSearchFragment);
    }

    @Test
    public void termsShowBothPoliciesWithLinksAndBackReturns() {
        MainAppActivity main = Backend.launch();
        menuItem(main, R.id.terms_menu_item);
        Fragment terms = current(main);
        assertTrue(terms instanceof TermsAndConditionsFragment);
        TextView general = terms.getView().findViewById(R.id.general_terms_text_view);
        TextView policy = terms.getView().findViewById(R.id.communication_policy_text_view);
        assertTrue(general.getText().toString().startsWith("These terms apply to every ticket"));
        // The links are real URL spans in a Spanned text. The first span of the general terms
        // dials tel:12345, and the first span of the communication policy is a mailto: link.
        assertEquals("tel:12345", ((Spanned) general.getText()).getSpans(0, general.length(), URLSpan.class)[0].getURL());
        assertEquals("mailto:support@example.com",
                ((Spanned) policy.getText()).getSpans(0, policy.length(), URLSpan.class)[0].getURL());
        // Without LinkMovementMethod the spans would still show, but tapping them would open
        // nothing.
        assertTrue(general.getMovementMethod() instanceof LinkMovementMethod);
        assertTrue(policy.getMovementMethod() instanceof LinkMovementMethod);

        // This is the screen's own back button, not the system back. The main top bar must be
        // visible again once the main search returns.
        terms.getView().findViewById(R.id.back_button).performClick();
        assertTrue(current(main) instanceof MainSearchFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_top_bar).getVisibility());
    }

    @Test
    public void cancellationRulesFromTheMainScreen() {
        MainAppActivity main = Backend.launch();
        // The rules are reached from a button on the main screen, not from the drawer, so
        // menuItem() is not used.
        main.findViewById(R.id.cancellation_rules_button).performClick();
        Fragment rules = current(main);
        assertTrue(rules instanceof CancelTicketFragment);
        View root = rules.getView();
        assertTrue(text(root, R.id.cancellation_rule_one_text_view).startsWith("1. To cancel a ticket"));
        assertTrue(text(root, R.id.cancellation_rule_two_text_view).startsWith("2. The fare is refunded"));
        assertTrue(text(root, R.id.cancellation_rule_three_text_view).startsWith("3. Tickets cannot be cancelled"));
        // Only rule one is checked for LinkMovementMethod.
        assertTrue(((TextView) root.findViewById(R.id.cancellation_rule_one_text_view)).getMovementMethod()
                instanceof LinkMovementMethod);
        // System back from the rules screen must land on the main search.
        main.onBackPressed();
        assertTrue(current(main) instanceof MainSearchFragment);
    }

    /**
     * Builds a CustomAlertDialog by hand on the launched activity and checks that each setter
     * reaches its view and that both buttons call their listeners.
     */
    @Test
    public void customAlertDialogShowsItsTextsBodyAndButtons() {
        MainAppActivity main = Backend.launch();
        List<String> clicks = new ArrayList<>();
        CustomAlertDialog dialog = new CustomAlertDialog(main);
        dialog.setTitle("Cancel the ticket?");
        dialog.setMessage("The fare is refunded less the fee.");
        // The scrollable message is HTML. After rendering, the tags are gone, and the text is
        // compared trimmed because rendering a paragraph can add trailing line breaks.
        dialog.setScrollableMessage("<p><b>Rules</b> apply</p>");
        dialog.setPositiveButton("Call", v -> clicks.add("confirm"));
        dialog.setNegativeButton("Later", v -> clicks.add("cancel"));
        dialog.show();

        // show() must make this very instance Robolectric's latest dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("Cancel the ticket?", ((TextView) dialog.findViewById(R.id.textView_dialog_title)).getText().toString());
        assertEquals("The fare is refunded less the fee.",
                ((TextView) dialog.findViewById(R.id.textView_dialog_message)).getText().toString());
        // Setting a scrollable message makes its scroll view visible; in the test below, where
        // none is set, it stays GONE.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.scrollView_message_body).getVisibility());
        assertEquals("Rules apply", ((TextView) dialog.findViewById(R.id.textView_scrollable_message)).getText().toString().trim());
        TextView confirm = dialog.findViewById(R.id.textView_dialog_confirm);
        TextView cancel = dialog.findViewById(R.id.textView_dialog_cancel);
        assertEquals("Call", confirm.getText().toString());
        assertEquals("Later", cancel.getText().toString());
        assertEquals(View.VISIBLE, cancel.getVisibility());
        // The list records clicks in order, so it proves that confirm fired before cancel and that
        // each fired once.
        confirm.performClick();
        cancel.performClick();
        assertEquals(Arrays.asList("confirm", "cancel"), clicks);
    }

    /**
     * Puts only expired offers in storage, then checks that the offers screen drops all of them
     * and falls back to its empty state.
     */
    @Test
    public void expiredOffersAreDroppedAndNoneLeftShowsTheNoOffersText() {
        MainAppActivity main = Backend.launch();
        // The pattern matches the offers' valid_till format. SimpleDateFormat uses the default
        // time zone, so the two offers expired two hours and one minute ago by the device clock.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // Two expired offers side by side: the second must not be skipped after the first is removed.
        String json = "[{\"title\":\"A\",\"description\":\"a\",\"valid_till\":\"" + format.format(new Date(now - 2 * 3600000L)) + "\"},"
                + "{\"title\":\"B\",\"description\":\"b\",\"valid_till\":\"" + format.format(new Date(now - 60000L)) + "\"}]";
        // Parsed with Gson into the app's own RennevioOffer type, then wrapped in OffersPreference
        // and stored as JSON before the offers screen is opened.
        RennevioOffer[] offers = new Gson().fromJson(json, RennevioOffer[].class);
        // What the splash screen stores for a handshake with these offers.
        new AppManager(main).setOffers(new Gson().toJson(new OffersPreference(new ArrayList<>(Arrays.asList(offers)))));

        menuItem(main, R.id.offers_menu_item);
        View root = current(main).getView();
        // Both offers are dropped, so the adapter is empty, the list is GONE, and the no-offers
        // text, the no_offers string, takes its place.
        assertEquals(0, ((RecyclerView) root.findViewById(R.id.offers_recycler_view)).getAdapter().getItemCount());
        assertEquals(View.GONE, root.findViewById(R.id.offers_recycler_view).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.no_offers_text_view).getVisibility());
        assertEquals(main.getString(R.string.no_offers), text(root, R.id.no_offers_text_view));
    }

    /**
     * Empty title and button texts fall back to app_name, yes and no. A negative text equal to
     * Constant.DONT_HAVE hides the cancel button instead of labelling it.
     */
    @Test
    public void customAlertDialogEmptyTextsFallBackAndDontHaveHidesCancel() {
        MainAppActivity main = Backend.launch();
        CustomAlertDialog dialog = new CustomAlertDialog(main);
        dialog.setTitle("");
        dialog.setMessage("Sure?");
        // Null listeners are accepted here; no button is clicked, so they are never called.
        dialog.setPositiveButton("", null);
        dialog.setNegativeButton("", null);
        dialog.show();
        assertEquals(main.getString(R.string.app_name),
                ((TextView) dialog.findViewById(R.id.textView_dialog_title)).getText().toString());
        assertEquals(main.getString(R.string.yes), ((TextView) dialog.findViewById(R.id.textView_dialog_confirm)).getText().toString());
        TextView cancel = dialog.findViewById(R.id.textView_dialog_cancel);
        assertEquals(main.getString(R.string.no), cancel.getText().toString());
        assertEquals(View.VISIBLE, cancel.getVisibility());
        // Without a scrollable body the scroll view stays hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.scrollView_message_body).getVisibility());

        // Shown again after a change, the texts are applied anew.
        dialog.dismiss();
        // cancel still points to the view found before dismiss, so the assertion passes only if
        // the dialog keeps its views across dismiss and show and applies the new negative text on
        // the second show().
        dialog.setNegativeButton(Constant.DONT_HAVE, null);
        dialog.show();
        assertEquals(View.GONE, cancel.getVisibility());
    }
}
