package com.rennevio.launch.consumer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennevio.launch.consumer.activity.MainAppActivity;
import com.rennevio.launch.consumer.activity.SplashScreenActivity;
import com.rennevio.launch.consumer.service.TokenService;
import com.rennevio.launch.consumer.util.AppManager;
import com.rennevio.launch.consumer.util.Constant;
import com.rennevio.launch.server.LaunchServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Test and start support: runs stubs/server in-process, points the app at it, hands out the push
 * token as the push host would, and idles the main looper while background threads answer.
 */
public final class Backend {

    public static LaunchServer server;

    private Backend() {
    }

    /** Starts the stub server once per class loader and sets launch.base.url to it. */
    public static synchronized LaunchServer start() {
        if (server == null) {
            server = LaunchServer.start(0);
            System.setProperty("launch.base.url", "http://127.0.0.1:" + server.getPort() + "/launch");
        }
        return server;
    }

    /** What the push host does: it issues a token to the app's token service. */
    public static void issueToken() {
        Robolectric.setupService(TokenService.class).onNewToken("push-token-" + System.nanoTime());
    }

    /**
     * Starts the app as a user would: the launcher, with a token issued, until MainAppActivity
     * shows the main search. Each launch gets its own device id, so the server's per-device state
     * (reservations, recent searches) of one test does not reach another.
     */
    public static MainAppActivity launch() {
        start();
        issueToken();
        // A new process starts with the booking state that Constant holds at its defaults.
        Constant.KEY_IS_COUPON_APPLIED = false;
        Constant.KEY_COUPON_DISCOUNT = 0;
        Constant.KEY_APPLIED_COUPON_CODE = "";
        Constant.KEY_DISCOUNT = new java.util.HashMap<>();
        Constant.N_TH_ORDER = 0;
        Constant.isDiscountable = false;
        Constant.isKolkataTrip = false;
        Constant.isSoudia = false;
        new AppManager(RuntimeEnvironment.getApplication()).setDeviceId("device-" + System.nanoTime());
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.rennevio.launch.consumer");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 30000);
        MainAppActivity main = Robolectric.buildActivity(MainAppActivity.class, next[0]).setup().get();
        idleFor(100);
        return main;
    }

    /**
     * Picks a city as a user does: the field opens the top search, typing narrows the grid to that
     * city, and a tap on it returns to the main search.
     */
    public static void pickCity(MainAppActivity main, int holder, String city) {
        main.findViewById(holder).performClick();
        idleFor(50);
        ((EditText) main.findViewById(R.id.top_search_edit_text)).setText(city);
        GridView grid = main.findViewById(R.id.top_search_district_grid_view);
        idleUntil(() -> grid.getCount() == 1 && grid.getChildCount() == 1, 5000);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idleFor(50);
    }

    /** A finger's tap on the middle of a row, as the lists' item touch listeners see it. */
    public static void tap(RecyclerView list, View row) {
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(50);
    }

    public static void idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idleFor(10);
        }
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
