/*
 * Checks that the HTTP client takes up the proxy system properties only after a
 * connectivity-change broadcast. A loopback server echoes each request's target, so a direct
 * request gets back the path, and a proxied one, whose request line carries the absolute URL, gets
 * the whole URL. The properties are set after the client is built, and the first request still
 * goes direct. The broadcast, delivered by idling the main looper, makes the next request go
 * through the proxy, which is the same server.
 */
package it.mozart.alcooltest;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.github.ignition.support.http.IgnitedHttp;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ProxyTest {

    @Test
    public void aConnectivityChangeSendsTheNextRequestsThroughTheProxyThenSet() throws Exception {
        // Answers with the request's target: a path when asked directly, the whole URL as a proxy.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String port = String.valueOf(server.getAddress().getPort());
        String url = "http://127.0.0.1:" + port + "/taxi";
        Context context = RuntimeEnvironment.getApplication();
        try {
            IgnitedHttp http = new IgnitedHttp(context);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
            assertEquals("/taxi", http.get(url));

            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(getMainLooper()).idle();
            assertEquals(url, http.get(url));
        } finally {
            // The properties are JVM-wide, so leaving them set would send later tests' requests to
            // a stopped server.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }
}
