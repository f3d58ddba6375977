package it.mozart.alcooltest.fragments;

/**
 * Lets the activity give back presses to a fragment that keeps its own page navigation.
 */
public interface IBackPressed
{
	/**
	 * Manages hardware back event. Called by container activity to notify the navigation target about the event.
	 * @return true if the event was consumed, false to propagate
	 */
	boolean onBackPressed();
	

	/**
	 * Brings the navigation back to its starting view
	 */
	void onGotoStart();
}
