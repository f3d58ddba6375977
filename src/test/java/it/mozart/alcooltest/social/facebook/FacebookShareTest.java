package it.mozart.alcooltest.social.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.android.R;

import it.mozart.alcooltest.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest extends AppTestBase {

    private SharedPreferences prefs;

    @Before
    public void openPrefs() {
        prefs = activity.getSharedPreferences("facebook_prefs", Context.MODE_PRIVATE);
    }

    @Test
    public void aTapLogsInThroughFacebookActivityThenPostsToTheFeed() throws Exception {
        tapOnTheCurrentTab(R.id.facebook);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(activity.getString(R.string.share_attendere), shadowOf(progress).getMessage().toString());

        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
        FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, login).setup().get();
        assertTrue(facebook.isFinishing());
        assertNotNull(prefs.getString("access_token", null));
        assertTrue(prefs.getLong("access_expires", 0) > System.currentTimeMillis());

        awaitToast(R.string.share_post_success_facebook);
        assertFalse(progress.isShowing());
        assertEquals(1, ShadowLog.getLogsForTag("Facebook").size());
        assertTrue(ShadowLog.getLogsForTag("Facebook").get(0).msg.startsWith("POST me/feed "));
    }

    @Test
    public void aSavedTokenPostsWhileValidAndLogsInAgainOnceExpired() throws Exception {
        long inAnHour = System.currentTimeMillis() + 3600 * 1000;
        prefs.edit().putString("access_token", "saved").putLong("access_expires", inAnHour).commit();
        tapOnTheCurrentTab(R.id.facebook);
        assertNull(shadowOf(activity).getNextStartedActivity());
        awaitToast(R.string.share_post_success_facebook);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        prefs.edit().putLong("access_expires", 1).commit();
        tapOnTheCurrentTab(R.id.facebook);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void withNoConnectionEitherButtonOnlySaysSo() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        tapOnTheCurrentTab(R.id.facebook);
        assertEquals(activity.getString(R.string.share_no_connection), ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        tapOnTheCurrentTab(R.id.twitter);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.share_no_connection), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    private void tapOnTheCurrentTab(int button) {
        activity.getSupportFragmentManager().findFragmentByTag("TEST").getView().findViewById(button).performClick();
    }

    /** The outcome comes from a background thread through the main looper. */
    private void awaitToast(int message) throws InterruptedException {
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }
}
