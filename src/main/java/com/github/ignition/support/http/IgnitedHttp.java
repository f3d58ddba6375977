/*
 * Fetches URL bodies over HttpURLConnection through whatever HTTP proxy the system reports. The
 * constructor reads the proxy once and registers a receiver for connectivity changes, which is
 * handed this instance. get copies the proxy field under the object's lock, so a refresh running
 * on another thread never changes a request already under way. Success and error answers share one
 * body reader.
 */
package com.github.ignition.support.http;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * A small HTTP client that sends its requests through the system's current HTTP proxy. It listens
 * for connectivity changes, since the proxy may change with the network.
 */
public class IgnitedHttp {

    /**
     * Starts as a direct connection. Only updateProxySettings replaces it, and both that method
     * and get touch it under the object's lock.
     */
    private Proxy proxy = Proxy.NO_PROXY;

    public IgnitedHttp(Context context) {
        updateProxySettings();
        context.registerReceiver(new ConnectionChangedBroadcastReceiver(this),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Reads the system's HTTP proxy; with none set, later requests go direct.
     */
    @SuppressWarnings("deprecation")
    public synchronized void updateProxySettings() {
        String host = android.net.Proxy.getDefaultHost();
        int port = android.net.Proxy.getDefaultPort();
        // Both a host and a positive port are needed; otherwise requests go direct.
        if (host != null && port > 0) {
            proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
        } else {
            proxy = Proxy.NO_PROXY;
        }
    }

    /**
     * GETs the URL and returns its body. A non-2xx answer fails with its status and body.
     */
    public String get(String url) throws IOException {
        Proxy current;
        synchronized (this) {
            current = proxy;
        }
        // The copied proxy is used even if a refresh replaces the field before the connection
        // opens.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(current);
        try {
            int status = conn.getResponseCode();
            // Only 200 to 299 count as success, so a 304, for example, takes the error branch.
            boolean ok = status >= 200 && status < 300;
            // The error stream may be null. read then returns an empty body, and the message
            // becomes "HTTP 404: ".
            String body = read(ok ? conn.getInputStream() : conn.getErrorStream());
            if (!ok) {
                throw new IOException("HTTP " + status + ": " + body);
            }
            return body;
        } finally {
            // Runs on success and on the thrown IOException alike.
            conn.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies 4096-byte chunks until read reports the end of the stream.
        for (int n = in.read(buf); n > 0; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
        in.close();
        // The body is always decoded as UTF-8.
        return out.toString("UTF-8");
    }
}
