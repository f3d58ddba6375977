/*
 * Posts a fixed message to Facebook or Twitter when the user taps the matching button on a page. A
 * tap first checks for a network, then shows a progress dialog, asks a wrapper for an authorized
 * client and sends the post. Every outcome (success, failure or cancel) goes through end, which
 * closes that dialog and shows a toast from the main looper. Each tap builds a new wrapper, so
 * this class keeps no login state.
 */
package it.mozart.alcooltest.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.R;

import it.mozart.alcooltest.social.facebook.FacebookWrapper;
import it.mozart.alcooltest.social.twitter.TwitterWrapper;

import twitter4j.AsyncTwitter;
import twitter4j.Status;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterMethod;

/**
 * Joins the facebook and twitter buttons of a page to a share of the app's message. The outcome
 * is always shown on the main thread.
 */
public class ShareService
{
	private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	private static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	
	/**
	 * The same text goes to both networks.
	 */
	private static final String MESSAGE =
			"Ho fatto il test del tasso alcolemico: prima di guidare, fallo anche tu!";
	
	/**
	 * Created eagerly when the class loads. It holds no per-page state, so one instance serves
	 * every page.
	 */
	private static ShareService instance = new ShareService();
	public static ShareService getInstance()
	{
		return instance;
	}
	
	public void setupSocialButtons(View root)
	{
		// Both buttons are looked up by id in root, so every page that uses this must have views
		// with the ids facebook and twitter.
		root.findViewById(R.id.facebook).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The clicked view's context is used for the connectivity check, the dialog and
				// the toasts.
				if(isConnected(v.getContext()))
					shareOnFacebook(v.getContext());
			}
		});
		root.findViewById(R.id.twitter).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(isConnected(v.getContext()))
					shareOnTwitter(v.getContext());
			}
		});
	}
	
	
	/**
	 * Without a connection the user is told so, and nothing more happens.
	 */
	private boolean isConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one that is not yet connected, counts as offline.
		boolean connected = info != null && info.isConnected();
		if(!connected)
			Toast.makeText(context, R.string.share_no_connection, Toast.LENGTH_LONG).show();
		return connected;
	}
	
	
	private void shareOnFacebook(final Context context)
	{
		// The dialog is shown before authorization starts and is closed only through end.
		final ProgressDialog progress = showProgress(context);
		new FacebookWrapper(context, FACEBOOK_APP_ID).getAuthorizedFacebook(new FacebookWrapper.OnAuthorizationListener()
		{
			@Override
			public void onComplete(AsyncFacebookRunner runner)
			{
				Bundle params = new Bundle();
				params.putString("message", MESSAGE);
				// Posts to the user's feed via the Graph path me/feed. The runner answers off the
				// main thread, which is why both outcomes go through end.
				runner.request("me/feed", params, "POST", new FacebookWrapper.RequestAdapter()
				{
					@Override
					public void onComplete(String response, Object state)
					{
						end(context, progress, R.string.share_post_success_facebook);
					}
					
					@Override
					public void onError(String message)
					{
						end(context, progress, R.string.share_post_fail_facebook);
					}
				}, null);
			}
			
			@Override
			public void onCancel()
			{
				// 0 means a cancelled login only closes the dialog, with no toast.
				end(context, progress, 0);
			}
			
			@Override
			public void onError(String message)
			{
				end(context, progress, R.string.share_post_fail_facebook);
			}
		});
	}
	
	
	private void shareOnTwitter(final Context context)
	{
		final ProgressDialog progress = showProgress(context);
		new TwitterWrapper(context, TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET).getAuthorizedTwitter(new TwitterWrapper.OnAuthorizationListener()
		{
			@Override
			public void onComplete(AsyncTwitter twitter)
			{
				// The listener is added before updateStatus, so the answer to the update is not
				// missed.
				twitter.addListener(new TwitterAdapter()
				{
					@Override
					public void updatedStatus(Status status)
					{
						end(context, progress, R.string.share_post_success_twitter);
					}
					
					@Override
					public void onException(TwitterException e, TwitterMethod method)
					{
						end(context, progress, R.string.share_post_fail_twitter);
					}
				});
				// The outcome arrives later through the listener above, not as a return value.
				twitter.updateStatus(MESSAGE);
			}
			
			@Override
			public void onCancel()
			{
				end(context, progress, 0);
			}
			
			@Override
			public void onError(String message)
			{
				end(context, progress, R.string.share_post_fail_twitter);
			}
		});
	}
	
	
	private ProgressDialog showProgress(Context context)
	{
		// An indeterminate dialog with no title; its only text is the wait string.
		return ProgressDialog.show(context, null, context.getString(R.string.share_attendere), true);
	}
	
	
	/**
	 * Closes the progress and shows the message, if any (0 for none), on the main thread.
	 */
	private void end(final Context context, final ProgressDialog progress, final int messageId)
	{
		// Posting to the main looper lets end be called from any thread. The dismiss and the toast
		// then run on the UI thread.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				progress.dismiss();
				if(messageId != 0)
					Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
			}
		});
	}
}
