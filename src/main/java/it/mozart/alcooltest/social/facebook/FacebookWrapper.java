/*
 * Gives callers a Facebook request runner, reusing a token saved in private SharedPreferences
 * while its session is valid, and otherwise starting FacebookActivity to log in. An activity
 * cannot receive objects directly, so authorize parks the listener and a fresh Facebook instance
 * in static fields that the activity reads, and only the latest request is kept. RequestAdapter
 * folds the SDK's error callbacks into one onError(String).
 */
package it.mozart.alcooltest.social.facebook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class FacebookWrapper {

	public static final String TAG = "facebook";

	protected static final String ACCESS_TOKEN = "access_token";
	protected static final String ACCESS_EXPIRES = "access_expires";
	protected static final String PREF_KEY = "facebook_prefs";

	public interface OnAuthorizationListener {
		void onComplete(AsyncFacebookRunner runner);
		void onCancel();
		void onError(String message);
	}

	/**
	 * Subclasses implement only onComplete and onError; each exception callback forwards its
	 * message and ignores state.
	 */
	public static abstract class RequestAdapter implements AsyncFacebookRunner.RequestListener {

		@Override
		abstract public void onComplete(String response, Object state);

		abstract public void onError(String message);

		@Override
		public void onIOException(IOException e, Object state) {
			onError(e.getMessage());
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			onError(e.getMessage());
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			onError(e.getMessage());
		}

		@Override
		public void onFacebookError(FacebookError e,Object state) {
			onError(e.getMessage());
		}
	}

	/**
	 * The fields are package-private so saveAuthToken and createFacebookInstance can read them
	 * directly.
	 */
	public static class AuthToken {
		String token;
		long expires;
		public AuthToken(String token, long expires) {
			this.token = token;
			this.expires = expires;
		}
	}

	private String mApiKey;
	private Context mContext;

	private static OnAuthorizationListener gAuthListener;
	private static Facebook gFacebook;

	public FacebookWrapper(Context context, String apiKey){
		mContext = context;
		mApiKey = apiKey;
	}

	/**
	 * When the stored session is still valid, listener.onComplete runs synchronously. Otherwise
	 * the result arrives later through FacebookActivity, where a cancel or an error can also reach
	 * the listener.
	 */
	public void getAuthorizedFacebook(OnAuthorizationListener listener){
		AuthToken token = loadAuthToken(mContext);
		if (token != null) {
			Facebook fb = createFacebookInstance(token);
			if (fb.isSessionValid()) {
				listener.onComplete(new AsyncFacebookRunner(fb));
				return;
			}
		}
		authorize(listener);
	}

	static void setGlobalAuthListener(OnAuthorizationListener listener) {
		gAuthListener = listener;
	}

	static OnAuthorizationListener getGlobalAuthListener() {
		return gAuthListener;
	}

	static void setGlobalFacebook(Facebook facebook) {
		gFacebook = facebook;
	}

	static Facebook getGlobalFacebook() {
		return gFacebook;
	}

	/**
	 * Returns null when no token has been saved; a missing expiry reads as 0.
	 */
	static AuthToken loadAuthToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		String token = prefs.getString(ACCESS_TOKEN, null);
		long expires = prefs.getLong(ACCESS_EXPIRES, 0);
		return (token != null) ? new AuthToken(token, expires) : null;
	}

	static void saveAuthToken(Context context, AuthToken token) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE).edit();
		editor.putString(ACCESS_TOKEN, token.token);
		editor.putLong(ACCESS_EXPIRES, token.expires);
		// commit writes synchronously, so the token is stored before FacebookActivity notifies the
		// listener.
		editor.commit();
	}

	private Facebook createFacebookInstance(AuthToken token) {
		Facebook facebook = new Facebook(mApiKey);
		facebook.setAccessToken(token.token);
		facebook.setAccessExpires(token.expires);
		return facebook;
	}

	/**
	 * The globals must be set before startActivity because FacebookActivity reads them in
	 * onCreate. Calling this again before the first login ends replaces the listener that the
	 * first caller is waiting on.
	 */
	private void authorize(OnAuthorizationListener listener) {
		setGlobalAuthListener(listener);
		setGlobalFacebook(new Facebook(mApiKey));
		Intent intent = new Intent(mContext, FacebookActivity.class);
		mContext.startActivity(intent);
	}

}
