package it.mozart.alcooltest.fragments;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import it.mozart.alcooltest.MainActivity;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Starts MainActivity and taps its tabs with real touch events, as MainActivityTest does. */
abstract class TabTestBase {

    protected MainActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the tab (twice for a double tap) and returns the view of the tab's fragment. */
    protected View openTab(int tabId, String tag, int taps) {
        View tab = activity.findViewById(tabId);
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < taps; i++, now += 150) {
            touch(tab, now, now, MotionEvent.ACTION_DOWN);
            touch(tab, now, now + 50, MotionEvent.ACTION_UP);
        }
        idle(1000);
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    protected static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View view, long downTime, long time, int action) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
