package it.mozart.alcooltest;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.facebook.android.R;

import it.mozart.alcooltest.fragments.TestFragment;
import it.mozart.alcooltest.views.ObservableScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void opensOnTheTestTabUnderTheDisclaimerThatMustBeReadToTheEnd() {
        assertTrue(checked(R.id.tab_btn_test));
        assertTrue(fragment("TEST").isVisible());
        View disclaimer = activity.findViewById(R.id.disclaimer);
        // The overlay stands just before the disclaimer; the tabs' popups have layers of their own.
        ViewGroup root = (ViewGroup) disclaimer.getParent();
        View layer = root.getChildAt(root.indexOfChild(disclaimer) - 1);
        assertEquals(R.id.layer, layer.getId());
        View ok = disclaimer.findViewById(R.id.ok);
        assertEquals(View.VISIBLE, layer.getVisibility());
        assertEquals(View.VISIBLE, disclaimer.getVisibility());
        assertFalse(ok.isEnabled());

        ObservableScrollView scroll = (ObservableScrollView) activity.findViewById(R.id.disclaimerScroll);
        int maxY = scroll.getChildAt(0).getHeight() - scroll.getHeight();
        assertTrue("the text needs scrolling", maxY > 0);
        scroll.scrollTo(0, maxY / 2);
        assertFalse(ok.isEnabled());
        scroll.scrollTo(0, maxY);
        assertTrue(ok.isEnabled());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.banner_leggi).getVisibility());

        ok.performClick();
        assertEquals("the overlay fades before it goes", View.VISIBLE, layer.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, layer.getVisibility());
        assertEquals(View.GONE, disclaimer.getVisibility());
    }

    @Test
    public void anAnalyticsSessionStartsAndEndsWithTheActivity() {
        controller.pause().stop();
        List<String> sessions = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            sessions.add(item.msg);
        }
        assertEquals(List.of("session start: " + MainActivity.class.getName(),
                "session end: " + MainActivity.class.getName()), sessions);
    }

    @Test
    public void aTabShowsItsFragmentMadeOnceThenHiddenAndShown() {
        Fragment test = fragment("TEST");
        tap(R.id.tab_btn_consigli);
        Fragment consigli = fragment("CONSIGLI");
        assertTrue(consigli.isVisible());
        assertTrue(test.isHidden());
        assertTrue(checked(R.id.tab_btn_consigli));
        assertFalse(checked(R.id.tab_btn_test));

        tap(R.id.tab_btn_test);
        tap(R.id.tab_btn_consigli);
        assertSame(consigli, fragment("CONSIGLI"));
        assertTrue(test.isHidden());
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void theLawTabShowsTheLaw() {
        tap(R.id.tab_btn_legge);
        ScrollView scroll = (ScrollView) fragment("LEGGE").getView().findViewById(R.id.scroll);
        assertEquals(activity.getString(R.string.legge), ((TextView) scroll.getChildAt(0)).getText().toString());
    }

    @Test
    public void backAndDoubleTapGoToTheCurrentFragmentFirst() {
        TestFragment test = (TestFragment) fragment("TEST");
        ViewAnimator switcher = (ViewAnimator) test.getView().findViewById(R.id.switcher);
        test.goNext();
        activity.onBackPressed();
        assertEquals(0, switcher.getDisplayedChild());
        assertFalse(activity.isFinishing());

        test.goNext();
        test.goNext();
        doubleTap(R.id.tab_btn_test);
        assertEquals(0, switcher.getDisplayedChild());

        activity.onBackPressed();
        assertTrue("on its start the fragment leaves Back to the activity", activity.isFinishing());
    }

    @Test
    public void aRecreatedActivityShowsTheTabThatWasCurrentWithNoSecondFragment() {
        tap(R.id.tab_btn_numeri);
        controller.recreate();
        activity = controller.get();

        assertTrue(checked(R.id.tab_btn_numeri));
        assertTrue(fragment("NUMERI").isVisible());
        assertTrue(fragment("TEST").isHidden());
        tap(R.id.tab_btn_test);
        assertTrue(fragment("TEST").isVisible());
        assertTrue(fragment("NUMERI").isHidden());
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.container)).getChildCount());
    }

    private Fragment fragment(String tab) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tab);
        assertNotNull(tab, fragment);
        return fragment;
    }

    private boolean checked(int tabId) {
        return ((CompoundButton) activity.findViewById(tabId)).isChecked();
    }

    private void tap(int tabId) {
        View tab = activity.findViewById(tabId);
        long now = SystemClock.uptimeMillis();
        touch(tab, now, now, MotionEvent.ACTION_DOWN);
        touch(tab, now, now + 50, MotionEvent.ACTION_UP);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void doubleTap(int tabId) {
        View tab = activity.findViewById(tabId);
        long now = SystemClock.uptimeMillis();
        touch(tab, now, now, MotionEvent.ACTION_DOWN);
        touch(tab, now, now + 50, MotionEvent.ACTION_UP);
        touch(tab, now + 150, now + 150, MotionEvent.ACTION_DOWN);
        touch(tab, now + 150, now + 200, MotionEvent.ACTION_UP);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void touch(View view, long downTime, long time, int action) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
