/*
 * Stand-in for Facebook's old Android SDK, a sign-in service that is not rebuilt here.
 */
package com.facebook.android;

public class DialogError extends Throwable {

    public DialogError(String message) {
        super(message);
    }
}
