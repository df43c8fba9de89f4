package com.rennevio.launch.consumer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rennevio.launch.consumer.service.TokenService;
import com.rennevio.launch.server.LaunchServer;

import org.robolectric.Robolectric;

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
