/*
 * Stores the application context in a static field when the process's Application is created, so
 * static helpers elsewhere can reach resources and system services.
 */
package it.mozart.alcooltest;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the code that has no other way to reach it.
 */
public class App extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return sContext;
    }
}
