/*
 * Stand-in for Facebook's old Android SDK, a sign-in service that is not rebuilt here. request()
 * answers on a background thread from what it was sent: a post gets a new id, and is logged.
 */
package com.facebook.android;

import android.os.Bundle;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncFacebookRunner {

    public interface RequestListener {
        void onComplete(String response, Object state);
        void onIOException(IOException e, Object state);
        void onFileNotFoundException(FileNotFoundException e, Object state);
        void onMalformedURLException(MalformedURLException e, Object state);
        void onFacebookError(FacebookError e, Object state);
    }

    private static final AtomicInteger lastPostId = new AtomicInteger();

    private final Facebook facebook;

    public AsyncFacebookRunner(Facebook facebook) {
        this.facebook = facebook;
    }

    public void request(final String graphPath, final Bundle parameters, final String httpMethod,
            final RequestListener listener, final Object state) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!facebook.isSessionValid()) {
                    listener.onFacebookError(new FacebookError("no valid access token"), state);
                    return;
                }
                String id = graphPath.split("/")[0] + "_" + lastPostId.incrementAndGet();
                Log.i("Facebook", httpMethod + " " + graphPath + " " + id + ": "
                        + parameters.getString("message"));
                listener.onComplete("{\"id\":\"" + id + "\"}", state);
            }
        }).start();
    }
}
