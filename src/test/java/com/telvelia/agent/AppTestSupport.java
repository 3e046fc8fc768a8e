package com.telvelia.agent;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.iflytek.cloud.SpeechRecognizer;
import com.telvelia.agent.net.NesunApi;
import com.telvelia.agent.provider.NesunSpManager;
import com.telvelia.agent.standin.BackendStandIn;
import com.telvelia.agent.util.TTSUtil;

import butterknife.internal.DebouncingOnClickListener;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.function.BooleanSupplier;

/** Test set-up shared by the app's tests: the backend stand-in, the app's setting pointing at it, the media player. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /**
     * Starts the backend stand-in and points the app's api_base_url setting at it, with the app's voice state as the
     * program starts it. Animations are off, as in the device's developer settings: each frame of a running
     * animation moves the main looper's clock on, so the screen's (partly random) animations would let time pass
     * inside idle(). The app's Rx timers (the 3 s wait for a task to start) run on the main looper's clock.
     */
    public static BackendStandIn startBackend() throws IOException {
        BackendStandIn backend = new BackendStandIn();
        App.getContext().getSharedPreferences(NesunApi.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(NesunApi.KEY_API_BASE_URL, backend.baseUrl()).commit();
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ValueAnimator.setDurationScale(0f);
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> AndroidSchedulers.mainThread());
        App.setSpeeching(false);
        TTSUtil.getInstance().destroy();
        clearQueuedUtterances();
        resetClickDebounce();
        return backend;
    }

    /** What the recognizer stand-in would hear next is kept in a static queue: a new test starts with none. */
    private static void clearQueuedUtterances() {
        try {
            Field queue = SpeechRecognizer.class.getDeclaredField("UTTERANCES");
            queue.setAccessible(true);
            ((Collection<?>) queue.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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

    /**
     * Runs the main looper (and its delayed tasks) until the condition holds or 10 s pass. Its clock moves on by the
     * time that really passed (at most 50 ms a round), never ahead of the app's threads, as on a device.
     */
    public static void waitFor(BooleanSupplier condition) {
        long last = System.currentTimeMillis();
        long end = last + 10_000;
        while (!condition.getAsBoolean()) {
            if (last > end) throw new AssertionError("timed out waiting");
            idle();
            sleep(20);
            long now = System.currentTimeMillis();
            idleFor(Math.min(50, now - last));
            last = now;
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
