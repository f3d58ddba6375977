/*
 * Base class for Robolectric tests of the main activity. Before each test it builds and fully sets
 * up a fresh MainActivity. Its helpers tap a tab with synthetic touch events, advance the main
 * looper's clock by a fixed time, and poll until work posted from background threads has arrived.
 */
package it.mozart.alcooltest;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts MainActivity, taps its tabs with real touch events (the tabs take touches, not clicks)
 * and waits for what comes from background threads through the main looper.
 */
public abstract class AppTestBase {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void launch() {
        // setup runs create, start, post-create, resume and visible, so views are laid out before
        // any test step.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Taps the tab (twice for a double tap) and returns the view of the tab's fragment. */
    protected View openTab(int tabId, String tag, int taps) {
        View tab = activity.findViewById(tabId);
        long now = SystemClock.uptimeMillis();
        // Each tap is a down and an up 50 ms later at the same point, and taps start 150 ms apart,
        // at t and t+150.
        for (int i = 0; i < taps; i++, now += 150) {
            touch(tab, now, now, MotionEvent.ACTION_DOWN);
            touch(tab, now, now + 50, MotionEvent.ACTION_UP);
        }
        // One second of looper time lets fragment transactions and fades finish before the
        // fragment is looked up.
        idle(1000);
        // Throws a NullPointerException if no fragment has the tag.
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    protected static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds; fails after 30 s. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses the wall clock, since the awaited work runs on real threads.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("nothing in 30 s", System.currentTimeMillis() < end);
            // Sleeps to give background threads time, then runs what they posted to the main
            // looper.
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    private static void touch(View view, long downTime, long time, int action) {
        // The touch lands at (10, 10) in the view's own coordinates, with no meta state. recycle
        // returns the event to the pool after dispatch.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
