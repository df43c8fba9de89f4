/*
 * Robolectric tests of the app's start: the splash screen sends a handshake and then either starts
 * MainAppActivity or shows a dialog for a missing token, an outdated app version or a failed
 * handshake. Each splash test calls Backend.start, and usually Backend.issueToken, before it
 * builds SplashScreenActivity. It then idles the main looper with Backend.idleUntil or
 * Backend.idleFor until a dialog or a started activity can be checked. assertMovesOnToMain is the
 * shared end check, used after a plain start, a retry or a recreate.
 */
package com.rennevio.launch.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.google.gson.Gson;
import com.rennevio.launch.consumer.activity.MainAppActivity;
import com.rennevio.launch.consumer.activity.SplashScreenActivity;
import com.rennevio.launch.consumer.api.data.item.handshake.HandShake;
import com.rennevio.launch.consumer.database.data.source.CityDataSource;
import com.rennevio.launch.consumer.database.data.source.PaymentMethodDataSource;
import com.rennevio.launch.consumer.fragment.MainSearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Fixed screen qualifiers make every test inflate the same layout resources, whatever the runner's
 * default device is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void launcherShowsMainSearchAfterHandshakeFillsTables() {
        // Backend.launch returns a MainAppActivity that has already passed the splash, so the
        // handshake reply is in place before the views and tables below are read.
        MainAppActivity main = Backend.launch();

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MainSearchFragment);
        TextView title = main.findViewById(R.id.tvAppTitle);
        // The handshake's app_specific_discount is on, so the discount title shows.
        assertEquals("Double Discount on 1st Order", title.getText().toString());
        TextView day = main.findViewById(R.id.journey_date_text_view);
        // The journey date text starts with today's day of the month, so on the 7th it must begin
        // with "7".
        assertTrue(day.getText().toString().startsWith(
                String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH))));

        // The handshake is what fills these tables: 10 cities, and a Cash On Delivery payment
        // method whose hours are 48. Each data source is opened before it is read and closed
        // after.
        CityDataSource cities = new CityDataSource(main);
        cities.open();
        assertEquals(10, cities.getSize());
        assertFalse(cities.getTopCityItem().isEmpty());
        cities.close();
        PaymentMethodDataSource methods = new PaymentMethodDataSource(main);
        methods.open();
        assertEquals(48, methods.getPaymentMethodDataItem("Cash On Delivery").getPaymentMethodHours());
        methods.close();
    }

    @Test
    public void withoutTokenTheNoInternetDialogOffersRetrySettingsClose() {
        Backend.start();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The dialog comes only after asynchronous work, so the looper is idled until ShadowDialog
        // reports one, for at most 10000 ms.
        Backend.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(splash.getString(R.string.try_again), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(splash.getString(R.string.open_settings), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // While the dialog is up, no activity has been started; getNextStartedActivity gives null
        // when none is queued.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The token arrives; try again sends the handshake and moves on.
        Backend.issueToken();
        // The token is issued before the click, so the retried handshake goes out with it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertMovesOnToMain(splash);
    }

    @Test
    public void outdatedVersionGetsTheUpdateDialog() {
        Backend.start();
        Backend.issueToken();
        Application app = RuntimeEnvironment.getApplication();
        // The package's version name is changed before the splash is built, so the handshake that
        // the splash sends carries "0.9".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Backend.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The update dialog is told apart from the others by its "Update" positive button and a
        // message that is not blank.
        assertEquals("Update", ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        TextView message = dialog.findViewById(android.R.id.message);
        assertNotNull(message);
        assertFalse(message.getText().toString().trim().isEmpty());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void leftSplashStartsNothingWhetherInTheDelayOrWithTheHandshakeSent() {
        Backend.start();
        Backend.issueToken();
        // Back within the splash delay.
        ActivityController<SplashScreenActivity> early = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // 500 ms is still inside the splash delay, so the back press and the destroy both come
        // before the delay ends.
        Backend.idleFor(500);
        early.get().onBackPressed();
        early.pause().stop().destroy();
        // Left right after the handshake was sent (the same moment, queued after it), before its reply.
        SplashScreenActivity late = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The late splash has no controller kept, so its pause, stop and destroy go through
        // Instrumentation directly.
        Instrumentation instrumentation = ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        // Looper runs messages that are due at the same time in the order they were posted, so
        // this runnable, posted after setup(), runs after anything the splash queued for 1500 ms.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            instrumentation.callActivityOnPause(late);
            instrumentation.callActivityOnStop(late);
            instrumentation.callActivityOnDestroy(late);
        }, 1500);
        // Idling 1500, then 1000, then 100 ms (2600 in all) passes the destroy and leaves time for
        // any handshake reply, and for any activity start that the reply would cause.
        Backend.idleFor(1500);
        Backend.idleFor(1000);
        Backend.idleFor(100);
        // Started activities are one list for the app: neither splash started one.
        assertNull(shadowOf(late).getNextStartedActivity());
    }

    @Test
    public void splashRecreatedInTheDelayStillMovesOn() {
        Backend.start();
        Backend.issueToken();
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Backend.idleFor(500);
        // recreate() replaces the splash inside its delay, and the new instance must still go on
        // to MainAppActivity.
        SplashScreenActivity splash = controller.recreate().get();
        assertMovesOnToMain(splash);
    }

    @Test
    public void handshakeErrorsOtherThanUpdateGetTheErrorDialogToTryAgain() {
        Backend.start();
        Backend.issueToken();
        // Round 0 fails the handshake with an HTTP 500 ServerError through onErrorResponse. Round
        // 1 answers it through onResponse with a parsed body whose error code is 802. Both rounds
        // must give the server_connection_fail dialog, and its try again must reach
        // MainAppActivity.
        for (int i = 0; i < 2; i++) {
            ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
            SplashScreenActivity splash = controller.get();
            // Round 0 builds {"error":{"code":500,"messages":["Server error."]}}; round 1 differs
            // only in 802.
            String error = "{\"error\":{\"code\":" + (i == 0 ? 500 : 802) + ",\"messages\":[\"Server error.\"]}}";
            if (i == 0) {
                splash.onErrorResponse(new ServerError(new NetworkResponse(500, error.getBytes(StandardCharsets.UTF_8), new HashMap<>(), false)));
            } else {
                splash.onResponse(new Gson().fromJson(error, HandShake.class));
            }
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(splash.getString(R.string.server_connection_fail), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertMovesOnToMain(splash);
            // The round's splash is destroyed before the next round builds its own.
            controller.pause().stop().destroy();
        }
    }

    /** The splash starts MainAppActivity once its handshake is answered. */
    private static void assertMovesOnToMain(SplashScreenActivity splash) {
        // A one-element array lets the lambda keep the intent it found. getNextStartedActivity
        // takes the intent off the queue, so asking again after the wait would not give it back.
        Intent[] next = new Intent[1];
        Backend.idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 10000);
        // The started intent must name MainAppActivity as its component class.
        assertEquals(MainAppActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
