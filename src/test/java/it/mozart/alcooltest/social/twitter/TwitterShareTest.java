package it.mozart.alcooltest.social.twitter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.android.R;
import com.sun.net.httpserver.HttpServer;

import it.mozart.alcooltest.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

/**
 * With no route to Twitter its requests fail within a second or two; with one they fail too (not
 * authorized), the app's keys being placeholders. The waits give up after 30 s.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterShareTest extends AppTestBase {

    private SharedPreferences prefs;

    @Before
    public void openPrefs() {
        prefs = activity.getSharedPreferences("twitter_prefs", Context.MODE_PRIVATE);
    }

    @Test
    public void aTapOpensTheLoginDialogWhoseFailureToReachTwitterShowsTheFailure() throws Exception {
        tapOnTheCurrentTab(R.id.twitter);
        ProgressDialog progress = progress();
        assertEquals(activity.getString(R.string.share_attendere), shadowOf(progress).getMessage().toString());
        TwDialog login = (TwDialog) ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());

        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.share_post_fail_twitter), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isShowing());
        assertFalse(progress.isShowing());
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void theCancelUriClosesTheLoginWithNoMessage() throws Exception {
        // A local request-token endpoint, so that the login page is up (as when the user cancels)
        // and no request is still on its way.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "oauth_token=rt&oauth_token_secret=rs&oauth_callback_confirmed=true".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String twitters = TwitterWrapper.OAUTH_REQUEST_TOKEN;
        TwitterWrapper.OAUTH_REQUEST_TOKEN = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            tapOnTheCurrentTab(R.id.twitter);
            TwDialog login = (TwDialog) ShadowDialog.getLatestDialog();
            WebView page = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
            await(() -> shadowOf(page).getLastLoadedUrl() != null);
            assertEquals(TwitterWrapper.OAUTH_AUTHORIZE + "?oauth_token=rt", shadowOf(page).getLastLoadedUrl());

            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, TwitterWrapper.CANCEL_URI));
            shadowOf(getMainLooper()).idle();
            assertFalse(login.isShowing());
            assertFalse(progress().isShowing());
            assertEquals(0, ShadowToast.shownToastCount());
        } finally {
            TwitterWrapper.OAUTH_REQUEST_TOKEN = twitters;
            server.stop(0);
        }
    }

    @Test
    public void savedTokensGoStraightToTheStatusUpdateWhoseFailureShows() throws Exception {
        prefs.edit().putString("access_token", "token").putString("secret_token", "secret").commit();
        tapOnTheCurrentTab(R.id.twitter);
        assertEquals("no login dialog", 1, ShadowDialog.getShownDialogs().size());

        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.share_post_fail_twitter), ShadowToast.getTextOfLatestToast());
        assertFalse(progress().isShowing());
    }

    private ProgressDialog progress() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        return (ProgressDialog) shown.get(0);
    }

    private void tapOnTheCurrentTab(int button) {
        activity.getSupportFragmentManager().findFragmentByTag("TEST").getView().findViewById(button).performClick();
    }
}
