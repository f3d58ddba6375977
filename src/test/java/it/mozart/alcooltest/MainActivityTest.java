/*
 * Checks MainActivity's behaviour under Robolectric. The tests cover the disclaimer that opens
 * over the test tab and unlocks only when scrolled to the end, and the analytics session logged
 * with the activity's lifecycle. They also cover tab switching that creates each fragment once and
 * hides the others, the law page's text, Back and double tap acting first on the current fragment,
 * and a recreated activity restoring its tab. Fragments are found by the tags TEST, CONSIGLI,
 * LEGGE and NUMERI.
 */
package it.mozart.alcooltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.facebook.android.R;

import it.mozart.alcooltest.fragments.TestFragment;
import it.mozart.alcooltest.views.ObservableScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void opensOnTheTestTabUnderTheDisclaimerThatMustBeReadToTheEnd() {
        // The test tab is checked and shown before any tap.
        assertTrue(checked(R.id.tab_btn_test));
        assertTrue(fragment("TEST").isVisible());
        View disclaimer = activity.findViewById(R.id.disclaimer);
        // The overlay stands just before the disclaimer; the tabs' popups have layers of their own.
        ViewGroup root = (ViewGroup) disclaimer.getParent();
        // The overlay is found by position and then its id is checked, so this also asserts the
        // order of the two siblings.
        View layer = root.getChildAt(root.indexOfChild(disclaimer) - 1);
        assertEquals(R.id.layer, layer.getId());
        View ok = disclaimer.findViewById(R.id.ok);
        assertEquals(View.VISIBLE, layer.getVisibility());
        assertEquals(View.VISIBLE, disclaimer.getVisibility());
        assertFalse(ok.isEnabled());

        ObservableScrollView scroll = (ObservableScrollView) activity.findViewById(R.id.disclaimerScroll);
        // The largest scroll offset is the content height minus the visible height, so 2000 - 800
        // = 1200.
        int maxY = scroll.getChildAt(0).getHeight() - scroll.getHeight();
        assertTrue("the text needs scrolling", maxY > 0);
        // Halfway is not enough, and the button stays disabled until the end.
        scroll.scrollTo(0, maxY / 2);
        assertFalse(ok.isEnabled());
        scroll.scrollTo(0, maxY);
        assertTrue(ok.isEnabled());
        // Once the end is reached, banner_leggi is expected to be invisible.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.banner_leggi).getVisibility());

        // The click starts a fade, so right after it the overlay is still visible.
        ok.performClick();
        assertEquals("the overlay fades before it goes", View.VISIBLE, layer.getVisibility());
        // One second of looper time lets the fade end and leaves both views GONE.
        idle(1000);
        assertEquals(View.GONE, layer.getVisibility());
        assertEquals(View.GONE, disclaimer.getVisibility());
    }

    @Test
    public void anAnalyticsSessionStartsAndEndsWithTheActivity() {
        // Pausing and stopping must log the end of the session under the analytics tag, after the
        // start logged during setup.
        controller.pause().stop();
        List<String> sessions = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            sessions.add(item.msg);
        }
        // Exactly these two entries, in this order, each naming the activity's class.
        assertEquals(List.of("session start: " + MainActivity.class.getName(),
                "session end: " + MainActivity.class.getName()), sessions);
    }

    @Test
    public void aTabShowsItsFragmentMadeOnceThenHiddenAndShown() {
        Fragment test = fragment("TEST");
        openTab(R.id.tab_btn_consigli, "CONSIGLI", 1);
        Fragment consigli = fragment("CONSIGLI");
        assertTrue(consigli.isVisible());
        assertTrue(test.isHidden());
        assertTrue(checked(R.id.tab_btn_consigli));
        assertFalse(checked(R.id.tab_btn_test));

        // Going back and forth must reuse the fragment made the first time, not add a new one.
        openTab(R.id.tab_btn_test, "TEST", 1);
        openTab(R.id.tab_btn_consigli, "CONSIGLI", 1);
        assertSame(consigli, fragment("CONSIGLI"));
        assertTrue(test.isHidden());
        // Only TEST and CONSIGLI have been shown, so the container holds two children.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void theLawTabShowsTheLaw() {
        openTab(R.id.tab_btn_legge, "LEGGE", 1);
        ScrollView scroll = (ScrollView) fragment("LEGGE").getView().findViewById(R.id.scroll);
        // The text view is the scroll view's first child and must hold the legge string.
        assertEquals(activity.getString(R.string.legge), ((TextView) scroll.getChildAt(0)).getText().toString());
    }

    @Test
    public void backAndDoubleTapGoToTheCurrentFragmentFirst() {
        TestFragment test = (TestFragment) fragment("TEST");
        ViewAnimator switcher = (ViewAnimator) test.getView().findViewById(R.id.switcher);
        // goNext moves the fragment's switcher forward. Back then returns it to the first child
        // instead of closing the activity.
        test.goNext();
        activity.onBackPressed();
        assertEquals(0, switcher.getDisplayedChild());
        assertFalse(activity.isFinishing());

        test.goNext();
        test.goNext();
        // From two steps in, a double tap on the current tab goes back to the first step.
        openTab(R.id.tab_btn_test, "TEST", 2);
        assertEquals(0, switcher.getDisplayedChild());

        // At the first step the fragment no longer takes Back, so the activity finishes.
        activity.onBackPressed();
        assertTrue("on its start the fragment leaves Back to the activity", activity.isFinishing());
    }

    @Test
    public void aRecreatedActivityShowsTheTabThatWasCurrentWithNoSecondFragment() {
        openTab(R.id.tab_btn_numeri, "NUMERI", 1);
        // recreate destroys and rebuilds the activity. The controller then holds a new instance,
        // so activity must be read again.
        controller.recreate();
        activity = controller.get();

        assertTrue(checked(R.id.tab_btn_numeri));
        assertTrue(fragment("NUMERI").isVisible());
        assertTrue(fragment("TEST").isHidden());
        openTab(R.id.tab_btn_test, "TEST", 1);
        assertTrue(fragment("TEST").isVisible());
        assertTrue(fragment("NUMERI").isHidden());
        // The restored fragments are reused, so no second TEST or NUMERI view is added.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.container)).getChildCount());
    }

    private Fragment fragment(String tab) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tab);
        // The tag serves as the failure message when no fragment has it.
        assertNotNull(tab, fragment);
        return fragment;
    }

    private boolean checked(int tabId) {
        // The tab buttons are CompoundButtons, and the checked one marks the current tab.
        return ((CompoundButton) activity.findViewById(tabId)).isChecked();
    }
}
