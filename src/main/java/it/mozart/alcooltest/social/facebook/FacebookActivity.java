/*
 * Performs the Facebook login that FacebookWrapper starts, reading the Facebook instance and
 * listener that the wrapper stored in static fields beforehand. Every login outcome is passed to
 * that listener and closes the activity. A success also saves the token and hands over a runner
 * built on the now authorized instance.
 */
package it.mozart.alcooltest.social.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class FacebookActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstance){
		super.onCreate(savedInstance);
		setContentView(new View(this));

		// Both are null unless FacebookWrapper.authorize set them before starting this activity.
		final Facebook facebook = FacebookWrapper.getGlobalFacebook();
		final FacebookWrapper.OnAuthorizationListener listener = FacebookWrapper.getGlobalAuthListener();
		facebook.authorize(this, new String[] { "publish_stream", "read_stream" },
				new Facebook.DialogListener() {
					@Override
					public void onFacebookError(FacebookError e) {
						listener.onError(e.getMessage());
						finish();
					}
					@Override
					public void onError(DialogError e) {
						listener.onError(e.getMessage());
						finish();
					}
					@Override
					public void onComplete(Bundle values) {
						FacebookWrapper.AuthToken token =
							new FacebookWrapper.AuthToken(facebook.getAccessToken(),
								facebook.getAccessExpires());
						FacebookWrapper.saveAuthToken(FacebookActivity.this, token);
						listener.onComplete(new AsyncFacebookRunner(facebook));
						finish();
					}
					@Override
					public void onCancel() {
						listener.onCancel();
						finish();
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The SDK needs the result of its login activity forwarded here to complete authorize and
		// fire the dialog listener above.
		FacebookWrapper.getGlobalFacebook().authorizeCallback(requestCode, resultCode, data);
		finish();
	}
}
