/*
 * Drives the Altro tab's taxi page against a local TaxiServer that reads stubs/taxi/province.txt.
 * The position is faked through Robolectric's shadow LocationManager. Before each test the server
 * is started and the alcooltest.api property is pointed at it, then the tab is opened. After each
 * test the property gets its earlier value back and the server is stopped. One test pages through
 * a province's numbers and checks the call intents. The other walks through no position, a 404, a
 * refused connection and a success, then shows that a found result outlives a lost position.
 */
package it.mozart.alcooltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.facebook.android.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

import taxi.TaxiServer;

@RunWith(RobolectricTestRunner.class)
public class TaxiTest extends AppTestBase {

    private static final String NO_LOCATION = "Posizione non disponibile: attiva la localizzazione e riprova.";

    /**
     * Read once for each test instance, before the test runs, so stop() can put back whatever
     * value was there before.
     */
    private final String api = System.getProperty("alcooltest.api");
    private HttpServer server;
    private View altro;
    private View taxi;

    @Before
    public void openAltro() throws Exception {
        serve();
        altro = openTab(R.id.tab_btn_altro, "ALTRO", 1);
        taxi = altro.findViewById(R.id.taxi);
    }

    @After
    public void stop() {
        if (api == null) {
            System.clearProperty("alcooltest.api");
        } else {
            System.setProperty("alcooltest.api", api);
        }
        // Stops the server from the last serve(). The retry test stops its first server itself
        // before starting another.
        server.stop(0);
    }

    @Test
    public void altroTaxiShowsTheProvinceNumbersPageByPageAndCallsThem() throws Exception {
        // The server maps this point to Provincia di Milano, whose numbers fill three pages.
        locate(45.47, 9.18);
        altro.findViewById(R.id.menu_taxi).performClick();
        await(() -> text(R.id.provincia).length() > 0);

        assertEquals("Provincia di Milano", text(R.id.provincia));
        assertEquals(View.INVISIBLE, taxi.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, taxi.findViewById(R.id.numeri).getVisibility());
        assertPage("1 di 3", View.INVISIBLE, View.VISIBLE);
        taxi.findViewById(R.id.frecciaDx).performClick();
        assertPage("2 di 3", View.VISIBLE, View.VISIBLE);
        taxi.findViewById(R.id.frecciaDx).performClick();
        assertPage("3 di 3", View.VISIBLE, View.INVISIBLE);

        taxi.findViewById(R.id.chiama).performClick();
        assertCall("02 4827 3305");
        taxi.findViewById(R.id.frecciaSx).performClick();
        assertPage("2 di 3", View.VISIBLE, View.VISIBLE);
        // Each number's view is tagged with the number itself, so a tap on it on page 2 calls that
        // number.
        taxi.findViewById(R.id.pager).findViewWithTag("02 3958 1176").performClick();
        assertCall("02 3958 1176");
    }

    @Test
    public void anErrorShowsItsDetailAndTheNextRequestRetriesUntilOneSucceeds() throws Exception {
        altro.findViewById(R.id.menu_taxi).performClick();
        // No position has been faked yet, so the failure shows at once, without waiting for the
        // server.
        assertEquals(NO_LOCATION, text(R.id.loading));

        // At 0,0 the server finds no province and answers 404 with its detail, which is shown
        // after the prefix.
        locate(0, 0);
        reopen();
        await(() -> !text(R.id.loading).equals(NO_LOCATION));
        assertEquals("Numeri non disponibili: HTTP 404: Nessuna provincia entro 60 km", text(R.id.loading));

        server.stop(0);
        // Kept so the wait below ends on the next message, the one from the refused connection.
        String notFound = text(R.id.loading);
        reopen();
        await(() -> !text(R.id.loading).equals(notFound));
        assertTrue(text(R.id.loading), text(R.id.loading).matches("Numeri non disponibili: .*refused.*"));

        serve();
        locate(41.9, 12.5);
        reopen();
        await(() -> text(R.id.provincia).length() > 0);
        assertEquals("Provincia di Roma", text(R.id.provincia));
        assertPage("1 di 3", View.INVISIBLE, View.VISIBLE);

        // Once found, the numbers stay: with no position a new lookup would fail at once.
        String refused = text(R.id.loading);
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        reopen();
        assertEquals(refused, text(R.id.loading));
        assertEquals("Provincia di Roma", text(R.id.provincia));
    }

    private void serve() throws Exception {
        server = TaxiServer.start(0, Paths.get("stubs/taxi/province.txt"));
        System.setProperty("alcooltest.api",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/mobile/drinktest/api/");
    }

    private LocationManager locationManager() {
        return (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    private void locate(double lat, double lon) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    private void reopen() {
        altro.findViewById(R.id.indietro).performClick();
        // Lets the return to the menu settle before the entry is clicked again.
        idle(1000);
        altro.findViewById(R.id.menu_taxi).performClick();
    }

    private String text(int id) {
        return ((TextView) taxi.findViewById(id)).getText().toString();
    }

    private void assertPage(String count, int left, int right) {
        // Lets the pager settle after a click before the count and the arrows are read.
        idle(1000);
        assertEquals(count, text(R.id.count));
        assertEquals(left, taxi.findViewById(R.id.frecciaSx).getVisibility());
        assertEquals(right, taxi.findViewById(R.id.frecciaDx).getVisibility());
    }

    private void assertCall(String number) {
        // Takes the oldest started intent off Robolectric's queue, so each call is checked once
        // and in order.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString());
    }
}
