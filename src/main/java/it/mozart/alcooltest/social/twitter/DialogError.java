/*
 * An exception-like value passed to TwDialog's listener when the WebView reports a page load
 * error. Besides the description, which becomes its message, it carries the error code and the
 * failing URL.
 */
package it.mozart.alcooltest.social.twitter;

/**
 * A page of the login dialog that failed to load, with the WebView's error code and URL.
 */
public class DialogError extends Throwable {

	private int mErrorCode;
	private String mFailingUrl;

	public DialogError(String message, int errorCode, String failingUrl) {
		super(message);
		mErrorCode = errorCode;
		mFailingUrl = failingUrl;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getFailingUrl() {
		return mFailingUrl;
	}
}
