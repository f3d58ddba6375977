/*
 * Runs the OAuth flow for Twitter inside a dialog that holds a WebView. The request token is
 * fetched on a worker thread once the dialog is created, and the authorize URL is then loaded on
 * the main thread. The WebView client watches navigations for the callback or cancel address. The
 * same provider and consumer serve both token steps, so the consumer ends up holding the access
 * token and secret that are handed back in a Bundle.
 */
package it.mozart.alcooltest.social.twitter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthException;

/**
 * Twitter's OAuth login in a WebView. It asks for a request token, shows the authorize page and,
 * when the page comes back to CALLBACK_URI, trades the verifier for the access token. It closes
 * itself at each outcome, and calls the listener on the main thread.
 */
public class TwDialog extends Dialog {

	/**
	 * onComplete receives the access token and secret under TwitterWrapper's keys. onTwitterError
	 * reports OAuth failures and onError reports page load failures.
	 */
	public interface DialogListener {
		void onComplete(Bundle values);
		void onTwitterError(TwitterError e);
		void onError(DialogError e);
		void onCancel();
	}

	private CommonsHttpOAuthProvider mProvider;
	private CommonsHttpOAuthConsumer mConsumer;
	private DialogListener mListener;
	private WebView mWebView;
	/**
	 * Built on the main looper, so posts from the token threads run on the UI thread, where the
	 * WebView and the dialog may be touched.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public TwDialog(Context context, CommonsHttpOAuthProvider provider,
			CommonsHttpOAuthConsumer consumer, DialogListener listener) {
		super(context);
		mProvider = provider;
		mConsumer = consumer;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature cannot be requested once
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mWebView = new WebView(getContext());
		mWebView.setWebViewClient(new TwWebViewClient());
		setContentView(mWebView);

		// Back or a call to cancel() reaches the listener through this, including the cancel
		// address caught below.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mListener.onCancel();
			}
		});

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// This is a network call, so it runs off the main thread. It returns the
					// authorize page URL, with the callback address registered.
					final String url = mProvider.retrieveRequestToken(mConsumer, TwitterWrapper.CALLBACK_URI);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mWebView.loadUrl(url);
						}
					});
				} catch (OAuthException e) {
					postTwitterError(e);
				}
			}
		}).start();
	}

	private void retrieveAccessToken(final String verifier) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Stores the access token and secret in mConsumer, where they are read just
					// after.
					mProvider.retrieveAccessToken(mConsumer, verifier);
					final Bundle values = new Bundle();
					values.putString(TwitterWrapper.ACCESS_TOKEN, mConsumer.getToken());
					values.putString(TwitterWrapper.SECRET_TOKEN, mConsumer.getTokenSecret());
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The dialog is dismissed first, so it is gone before the listener
							// acts.
							dismiss();
							mListener.onComplete(values);
						}
					});
				} catch (OAuthException e) {
					postTwitterError(e);
				}
			}
		}).start();
	}

	private void postTwitterError(final OAuthException e) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// A login cancelled meanwhile has already ended.
				if (!isShowing())
					return;
				dismiss();
				mListener.onTwitterError(new TwitterError(e.getMessage()));
			}
		});
	}

	private class TwWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith(TwitterWrapper.CALLBACK_URI)) {
				// The verifier is read from the oauth_verifier query parameter. Returning true
				// keeps the WebView from loading the callback address.
				retrieveAccessToken(Uri.parse(url).getQueryParameter("oauth_verifier"));
				return true;
			} else if (url.startsWith(TwitterWrapper.CANCEL_URI)) {
				// cancel() runs the cancel listener, so the listener hears onCancel.
				cancel();
				return true;
			}
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			dismiss();
			mListener.onError(new DialogError(description, errorCode, failingUrl));
		}
	}
}
