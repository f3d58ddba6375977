/*
 * Checks the Altro tab's page switching and its collaborations page. Each menu entry shows its
 * page in the switcher and makes indietro visible. Indietro, the back key or tapping the tab again
 * return to the menu, and only at the menu does back finish the activity. The collaborations
 * WebView is checked through Robolectric's shadow: the URL it loaded, and which load errors make
 * it load empty data.
 */
package it.mozart.alcooltest.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.facebook.android.R;

import it.mozart.alcooltest.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AltroFragmentTest extends AppTestBase {

    /**
     * The address the collaborations page is expected to load, also used to tell the page's own
     * error apart from a resource's.
     */
    private static final String COLLAB_URL = "http://203.0.113.10/mobile/drinktest/api/page.html";

    private View root;
    private ViewAnimator switcher;

    private void open() {
        root = openTab(R.id.tab_btn_altro, "ALTRO", 1);
        switcher = (ViewAnimator) root.findViewById(R.id.switcher);
    }

    @Test
    public void eachEntryOpensItsPageAndIndietroReturnsToTheMenu() {
        open();
        View indietro = root.findViewById(R.id.indietro);
        assertEquals(0, switcher.getDisplayedChild());
        assertEquals(View.INVISIBLE, indietro.getVisibility());
        int[][] entries = { { R.id.menu_taxi, R.id.taxi }, { R.id.menu_credits, R.id.credits },
            { R.id.menu_collaborazioni, R.id.collaborazioni }, { R.id.menu_5x1000, R.id.c5x1000 } };
        for (int[] entry : entries) {
            root.findViewById(entry[0]).performClick();
            idle(1000);
            // Compares with the page view's own index, so the order of the switcher's children
            // does not matter.
            assertEquals(switcher.indexOfChild(root.findViewById(entry[1])), switcher.getDisplayedChild());
            assertEquals(View.VISIBLE, indietro.getVisibility());
            indietro.performClick();
            idle(1000);
            assertEquals(0, switcher.getDisplayedChild());
            assertEquals(View.INVISIBLE, indietro.getVisibility());
        }
        // with no location the taxi request fails at once and says so
        assertTrue(((TextView) root.findViewById(R.id.taxi).findViewById(R.id.loading))
                .getText().toString().startsWith("Posizione non disponibile"));
    }

    @Test
    public void backAndADoubleTapReturnToTheMenuWhereBackIsLeftToTheActivity() {
        open();
        root.findViewById(R.id.menu_credits).performClick();
        activity.onBackPressed();
        assertEquals(0, switcher.getDisplayedChild());
        assertFalse(activity.isFinishing());

        root.findViewById(R.id.menu_5x1000).performClick();
        // Opening the tab again while a page shows returns the tab to its menu.
        openTab(R.id.tab_btn_altro, "ALTRO", 2);
        assertEquals(0, switcher.getDisplayedChild());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCollaborationsPageLoadsItsAddressAndIsBlankedOnlyWhenThatPageFails() {
        open();
        WebView web = (WebView) root.findViewById(R.id.collab_webview);
        ShadowWebView shadow = shadowOf(web);
        // The page is loaded once the tab opens, with no click on its menu entry.
        assertEquals(COLLAB_URL, shadow.getLastLoadedUrl());

        WebViewClient client = shadow.getWebViewClient();
        // An error for another address, here a stylesheet, loads no data, so getLastLoadData stays
        // null.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "x", "http://203.0.113.10/style.css");
        assertNull(shadow.getLastLoadData());
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "x", COLLAB_URL);
        // An error for the page itself replaces the page with empty data.
        assertEquals("", shadow.getLastLoadData().data);
    }
}
