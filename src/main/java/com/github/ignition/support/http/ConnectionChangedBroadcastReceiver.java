/*
 * Reacts to each received broadcast by telling the held IgnitedHttp instance to refresh its proxy
 * settings.
 */
package com.github.ignition.support.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectionChangedBroadcastReceiver extends BroadcastReceiver {

    private IgnitedHttp http;

    public ConnectionChangedBroadcastReceiver(IgnitedHttp http) {
        this.http = http;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not inspected, so any delivered broadcast triggers a refresh.
        this.http.updateProxySettings();
    }

}
