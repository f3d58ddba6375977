/*
 * Wraps the message of an OAuth failure for TwDialog's listener.
 */
package it.mozart.alcooltest.social.twitter;

/**
 * An OAuth failure during the Twitter login.
 */
public class TwitterError extends Throwable {

	public TwitterError(String message) {
		super(message);
	}
}
