package it.mozart.alcooltest.social.twitter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.android.R;

import it.mozart.alcooltest.AppTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import twitter.TwitterServer;

/**
 * Shares through Twitter's stand-in, started on the port the pom names (twitter4j reads its base
 * URL once). Robolectric's WebView loads no page: the test does its part, asking the stand-in
 * for the authorize page and handing its redirect to the dialog's WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterShareTest extends AppTestBase {

    private static final String MESSAGE =
            "Ho fatto il test del tasso alcolemico: prima di guidare, fallo anche tu!";

    private SharedPreferences prefs;
    private TwitterServer twitter;

    @Before
    public void startTwitter() throws Exception {
        prefs = activity.getSharedPreferences("twitter_prefs", Context.MODE_PRIVATE);
        twitter = TwitterServer.start(URI.create(System.getProperty("alcooltest.twitter")).getPort());
    }

    @After
    public void stopTwitter() {
        twitter.stop();
    }

    @Test
    public void aTapLogsInPostsTheMessageAndASecondTapPostsWithNoLogin() throws Exception {
        tapOnTheCurrentTab(R.id.twitter);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(activity.getString(R.string.share_attendere), shadowOf(progress).getMessage().toString());
        TwDialog login = (TwDialog) ShadowDialog.getLatestDialog();
        WebView page = loginPage(login);
        HttpURLConnection authorize = (HttpURLConnection) URI.create(shadowOf(page).getLastLoadedUrl()).toURL().openConnection();
        authorize.setInstanceFollowRedirects(false);
        assertEquals(302, authorize.getResponseCode());
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, authorize.getHeaderField("Location")));

        await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(activity.getString(R.string.share_post_success_twitter), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isShowing());
        assertFalse(progress.isShowing());
        assertEquals(Collections.singletonList(MESSAGE), twitter.statuses());
        assertNotNull(prefs.getString("access_token", null));
        assertNotNull(prefs.getString("secret_token", null));

        tapOnTheCurrentTab(R.id.twitter);
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(activity.getString(R.string.share_post_success_twitter), ShadowToast.getTextOfLatestToast());
        assertEquals("no second login", 1, logins());
        assertEquals(Arrays.asList(MESSAGE, MESSAGE), twitter.statuses());
    }

    @Test
    public void aRefusedLoginOrTokenEndsInTheFailureMessage() throws Exception {
        tapOnTheCurrentTab(R.id.twitter);
        TwDialog login = (TwDialog) ShadowDialog.getLatestDialog();
        WebView page = loginPage(login);
        String token = URI.create(shadowOf(page).getLastLoadedUrl()).getQuery();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                TwitterWrapper.CALLBACK_URI + "?" + token + "&oauth_verifier=forged");
        await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(activity.getString(R.string.share_post_fail_twitter), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isShowing());
        assertTrue(prefs.getAll().isEmpty());

        prefs.edit().putString("access_token", "token").putString("secret_token", "secret").commit();
        tapOnTheCurrentTab(R.id.twitter);
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(activity.getString(R.string.share_post_fail_twitter), ShadowToast.getTextOfLatestToast());
        assertEquals("no second login", 1, logins());
        assertTrue(twitter.statuses().isEmpty());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void theCancelUriClosesTheLoginWithNoMessage() throws Exception {
        tapOnTheCurrentTab(R.id.twitter);
        TwDialog login = (TwDialog) ShadowDialog.getLatestDialog();
        WebView page = loginPage(login);

        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, TwitterWrapper.CANCEL_URI));
        shadowOf(getMainLooper()).idle();
        assertFalse(login.isShowing());
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** The dialog's WebView, once it has loaded the stand-in's authorize page. */
    private WebView loginPage(TwDialog login) throws InterruptedException {
        WebView page = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        await(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(TwitterWrapper.OAUTH_AUTHORIZE + "?oauth_token="));
        return page;
    }

    private int logins() {
        int logins = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            logins += dialog instanceof TwDialog ? 1 : 0;
        }
        return logins;
    }

    private void tapOnTheCurrentTab(int button) {
        activity.getSupportFragmentManager().findFragmentByTag("TEST").getView().findViewById(button).performClick();
    }
}
