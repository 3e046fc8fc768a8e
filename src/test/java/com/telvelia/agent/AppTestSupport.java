package com.telvelia.agent;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.telvelia.agent.net.NesunApi;
import com.telvelia.agent.provider.NesunSpManager;
import com.telvelia.agent.standin.BackendStandIn;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test set-up shared by the app's tests: the backend stand-in, the app's setting pointing at it, the media player. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Starts the backend stand-in and points the app's api_base_url setting at it. */
    public static BackendStandIn startBackend() throws IOException {
        BackendStandIn backend = new BackendStandIn();
        App.getContext().getSharedPreferences(NesunApi.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(NesunApi.KEY_API_BASE_URL, backend.baseUrl()).commit();
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(200, 0));
        resetClickDebounce();
        return backend;
    }

    /** Taps a view, as a user does. */
    public static void click(View view) {
        resetClickDebounce();
        view.performClick();
    }

    /**
     * ButterKnife's click debounce is static and re-armed by a task on a handler it keeps from the first test's
     * main looper, which later tests do not run: it is armed again before each tap.
     */
    private static void resetClickDebounce() {
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void signIn(BackendStandIn backend, String account) {
        NesunSpManager.saveLogin(App.getContext(), account, backend.signIn(account));
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds or 10 s pass. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            idle();
            idleFor(50);
            sleep(20);
        }
    }

    /** Runs what the main looper has due now, letting no time pass. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Like waitFor, but runs only what is due, letting no time pass on the main looper's clock. */
    public static void waitForDue(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            idle();
            sleep(20);
        }
    }

    /** Lets the given time pass on the main looper's clock. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

}
