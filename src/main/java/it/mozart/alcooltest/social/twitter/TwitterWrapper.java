/*
 * Gives callers an AsyncTwitter client signed with the app's consumer key and secret, reusing an
 * access token and secret saved in private SharedPreferences when both exist. Otherwise authorize
 * builds a Signpost OAuth consumer and provider for the token, access and authorize URLs, and
 * shows TwDialog with a listener. A token pair returned through that listener is saved, used to
 * build the client and reported; errors and cancels are logged and forwarded.
 */
package it.mozart.alcooltest.social.twitter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieSyncManager;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

import twitter4j.AsyncTwitter;
import twitter4j.AsyncTwitterFactory;
import twitter4j.auth.AccessToken;

public class TwitterWrapper {

	public static final String TAG = "twitter";

	public static final String AUTHORIZE = "authorize";
	public static final String REQUEST = "request";
	public static final String ACCESS_TOKEN = "access_token";
	public static final String SECRET_TOKEN = "secret_token";
	public static final String CALLBACK_URI = "twitter://callback";
	public static final String CANCEL_URI = "twitter://cancel";

	// Twitter's address; the system property points the login at a stand-in (stubs/twitter).
	protected static String TWITTER_BASE = System.getProperty("alcooltest.twitter", "https://api.twitter.com");
	protected static String REQUEST_ENDPOINT = "https://api.twitter.com/1";
	/**
	 * These URLs are fixed when the class initializes, so the property must be set before
	 * TwitterWrapper is first used.
	 */
	protected static String OAUTH_REQUEST_TOKEN = TWITTER_BASE + "/oauth/request_token";
	protected static String OAUTH_ACCESS_TOKEN = TWITTER_BASE + "/oauth/access_token";
	protected static String OAUTH_AUTHORIZE = TWITTER_BASE + "/oauth/authorize";
	protected static String PREF_KEY = "twitter_prefs";


	public interface OnAuthorizationListener {
		void onComplete(AsyncTwitter t);
		void onCancel();
		void onError(String message);
	}

	private String mConsumerKey;
	private String mConsumerSecret;
	private Context mContext;

	public TwitterWrapper(Context c, String key, String secret){
		mContext = c;
		mConsumerKey = key;
		mConsumerSecret = secret;
	}

	/**
	 * A stored pair is used without checking with Twitter that it still works, and in that case
	 * onComplete runs synchronously.
	 */
	public void getAuthorizedTwitter(final OnAuthorizationListener listener){
		AccessToken accessToken = loadAuthToken();
		if(accessToken!=null){
			AsyncTwitter twitter = createTwitterInstance(accessToken);
			listener.onComplete(twitter);
		}
		else{
			authorize(listener);
		}
	}

	private AccessToken loadAuthToken(){
		SharedPreferences prefs = mContext.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		String token = prefs.getString(ACCESS_TOKEN, null);
		String secret = prefs.getString(SECRET_TOKEN, null);
		// Both values are required; if only one was saved, null is returned and a fresh login
		// follows.
		if (token != null && secret != null) {
			return new AccessToken(token, secret);
		} else {
			return null;
		}
	}

	private void saveAuthToken(AccessToken token){
		SharedPreferences.Editor editor = mContext.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE).edit();
		editor.putString(ACCESS_TOKEN, token.getToken());
		editor.putString(SECRET_TOKEN, token.getTokenSecret());
		editor.commit();
	}

	/**
	 * Each call builds a new client, and twitter4j needs the consumer key and secret set before an
	 * access token.
	 */
	private AsyncTwitter createTwitterInstance(AccessToken token){
		AsyncTwitter twitter = new AsyncTwitterFactory().getInstance();
		twitter.setOAuthConsumer(mConsumerKey, mConsumerSecret);
		twitter.setOAuthAccessToken(token);
		return twitter;
	}

	private void authorize(final OnAuthorizationListener listener){

		final CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(
				mConsumerKey, mConsumerSecret);
		final CommonsHttpOAuthProvider provider = new CommonsHttpOAuthProvider(
				OAUTH_REQUEST_TOKEN,
				OAUTH_ACCESS_TOKEN,
				OAUTH_AUTHORIZE);
		// The cookie manager must exist before onComplete calls getInstance().sync().
		CookieSyncManager.createInstance(mContext);
		TwDialog.DialogListener dl = new TwDialog.DialogListener(){

			@Override
			public void onComplete(Bundle values) {
				CookieSyncManager.getInstance().sync();

				// The dialog's bundle is read with the same keys used for the preferences.
				AccessToken accessToken = new AccessToken(values.getString(ACCESS_TOKEN), values
						.getString(SECRET_TOKEN));

				// A missing token or secret is reported through onTwitterError, so the caller gets
				// onError instead of onComplete.
				if (accessToken.getToken() != null && accessToken.getTokenSecret() != null) {
					// store the access token for future usage
					saveAuthToken(accessToken);
					AsyncTwitter twitter = createTwitterInstance(accessToken);
					listener.onComplete(twitter);
				} else {
					onTwitterError(new TwitterError("failed to receive oauth token"));
				}
			}

			@Override
			public void onTwitterError(TwitterError e) {
				Log.d(TAG, "Login failed: " + e);
				listener.onError(e.getMessage());
			}

			@Override
			public void onError(DialogError e) {
				Log.d(TAG, "Login failed: " + e);
				listener.onError(e.getMessage());
			}

			@Override
			public void onCancel() {
				Log.d(TAG, "Login cancelled");
				listener.onCancel();
			}

		};

		TwDialog dialog = new TwDialog(mContext, provider, consumer, dl);
		dialog.show();
	}

}
