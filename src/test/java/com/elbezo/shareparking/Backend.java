/*
 * Runs one stub backend for the whole test JVM and lets tests drive Robolectric's main looper
 * until the backend's asynchronous answers have arrived. start() creates the server and a daemon
 * clock thread on its first call only, and on every call points the backend.url property at that
 * server; signIn stores a session token taken from it. waitFor is the core loop: pump runs the due
 * looper tasks and moves the fake clock on, then the condition is tested, with a real 20 ms sleep
 * between rounds so network threads can answer. settle and started are conditions built on
 * waitFor, and turn feeds synthetic touches to a WheelView.
 */
package com.elbezo.shareparking;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elbezo.shareparking.utils.LoginUtils;
import com.elbezo.shareparking.views.wheel.WheelView;
import com.elbezo.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.function.BooleanSupplier;

/** The stub backend the app is pointed at (backend.url), and a wait for its asynchronous answers. */
public final class Backend {
    /**
     * Created once by start() and then shared by every test; the synchronized start() guards its
     * creation.
     */
    private static StubServer server;

    private Backend() {
    }

    /**
     * Only the first call creates the server and the clock thread; later calls just return the
     * server and re-point the property at it.
     */
    public static synchronized StubServer start() {
        if (server == null) {
            server = StubServer.start(0);
            // Robolectric's clock stands still while the main looper runs its tasks; a pull-to-refresh
            // scroller that reposts itself until its animation ends (autoRefresh at start) would keep
            // setup() and idle() spinning for ever. This thread lets the clock run as on a device.
            Thread clock = new Thread(() -> {
                while (true) {
                    try {
                        // Every 16 ms of real time the shadow clock moves on 16 ms, about one
                        // frame, so animations that repost themselves reach their end.
                        Thread.sleep(16);
                    } catch (InterruptedException e) {
                        return;
                    }
                    ShadowSystemClock.advanceBy(Duration.ofMillis(16));
                }
            }, "clock");
            // Daemon, so the endless loop never keeps the JVM alive once the tests end.
            clock.setDaemon(true);
            clock.start();
        }
        // each Robolectric sandbox (e.g. another graphics mode) has a server of its own: point the app at this one
        System.setProperty("backend.url", server.url());
        return server;
    }

    /** Signs the user with this mobile number in, as a login leaves the app: the session's token saved. */
    public static void signIn(String mobile) {
        // start() runs before the session is opened, so the server exists and backend.url points
        // at it.
        LoginUtils.saveToken(RuntimeEnvironment.getApplication(), start().openSession(mobile));
    }

    /** Runs the main looper until the backend has had no request for a second (at most ten seconds). */
    public static void settle(StubServer server) {
        // Single-element arrays let the lambda keep state between rounds. Example: the request
        // count goes from 3 to 5 at 0.4 s, so quietSince resets; if no request follows, the
        // condition holds shortly after 1.4 s.
        int[] last = {server.requests().size()};
        long[] quietSince = {System.currentTimeMillis()};
        waitFor(() -> {
            int n = server.requests().size();
            if (n != last[0]) {
                last[0] = n;
                quietSince[0] = System.currentTimeMillis();
            }
            // The quiet gap must exceed 1000 ms. Because waitFor stops at ten seconds, a backend
            // that keeps receiving requests makes settle return anyway, and the false result is
            // dropped.
            return System.currentTimeMillis() - quietSince[0] > 1000;
        });
    }

    /** Runs the main looper's due tasks (at most 500), then moves the clock on 20 ms. */
    public static void pump() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The 500 cap stops a task that keeps reposting itself with no delay from looping here for
        // ever.
        for (int i = 0; i < 500 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        // Moving the clock on releases delayed tasks, so the next pump can run them.
        ShadowSystemClock.advanceBy(Duration.ofMillis(20));
    }

    /** The next screen the activity started, waiting (at most ten seconds) for the answers that lead to it. */
    public static Intent started(Activity activity) {
        Intent[] next = {null};
        // getNextStartedActivity consumes the intent it returns, so the assignment keeps it for
        // the return below.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // Fails the test when nothing was started within the ten seconds.
        assertNotNull("no activity started", next[0]);
        return next[0];
    }

    /** Drags a wheel up, as a finger does, until it stands at index, and lets go. */
    public static void turn(View wheel, int index) {
        // Every event carries the same down time as its gesture start; t moves on 16 ms per move,
        // like frames.
        long down = SystemClock.uptimeMillis(), t = down;
        float y = 300;
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        // Each move lifts the finger 4 px. The -3000 floor ends the drag after 825 moves if index
        // is never reached. The cast means the view must be a WheelView.
        while (((WheelView) wheel).getCurrentItem() < index && y > -3000) {
            y -= 4;
            wheel.dispatchTouchEvent(MotionEvent.obtain(down, t += 16, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        // A last move 300 ms later at the same y leaves no velocity, so letting go does not fling
        // the wheel past index.
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, t += 300, MotionEvent.ACTION_MOVE, 50, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_UP, 50, y, 0));
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static boolean waitFor(BooleanSupplier done) {
        // The deadline uses the wall clock, not the shadow clock that pump moves on.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            pump();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                // A real sleep gives the server and the app's network threads time to answer.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller and reports that the condition was
                // not met.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
