/*
 * A horizontal scroll view that reports when scrolling stops. Each scroll step and each changed
 * layout restarts a check that runs 100 ms later and compares the scroll position with the one
 * recorded at the restart. If the position is unchanged the listener is told; otherwise the check
 * records the new position and schedules itself again.
 */
package it.mozart.alcooltest.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class HorizontalScrollViewExt extends HorizontalScrollView {

	private int initialPosition;
	private OnScrollStoppedListener onScrollStoppedListener;

	public interface OnScrollStoppedListener {
		void onScrollStopped();
	}

	/**
	 * Delay in milliseconds between position checks.
	 */
	private int newCheck = 100;

	private Runnable scrollerTask = new Runnable() {
		@Override
		public void run() {
			int newPosition = getScrollX();
			
			// Zero difference means no movement since the last record, for example 240 and then
			// 240; the task then stops scheduling itself.
			if ( initialPosition - newPosition == 0 ) {
				if ( onScrollStoppedListener!=null ) {
					onScrollStoppedListener.onScrollStopped();
				}
			} else {
				initialPosition = getScrollX();
				HorizontalScrollViewExt.this.postDelayed( scrollerTask, newCheck );
			}
		}
	};

	public HorizontalScrollViewExt( Context context, AttributeSet attrs ) {
		super(context, attrs);
	}

	public void setOnScrollStoppedListener( OnScrollStoppedListener listener ) {
		onScrollStoppedListener = listener;
	}
	
	public boolean isScrollAtStart() {
		return getScrollX() <= 0;
	}
	
	public boolean isScrollAtEnd() {
		// Needs the single child to be present. For example, a child 900 wide in a view 300 wide
		// ends at scroll 600, and a child narrower than the view gives 0.
		int maxScroll = Math.max( 0, getChildAt(0).getWidth() - getWidth() );
		return getScrollX() >= maxScroll;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// This runs repeatedly while scrolling. Each call resets the reference position and puts
		// the one pending check off by a full interval.
		startScrollerTask();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if ( changed ) {
			startScrollerTask();
		}
	}
	
	private void startScrollerTask() {
		initialPosition = getScrollX();
		// Removing the pending check first keeps at most one check queued.
		removeCallbacks( scrollerTask );
		postDelayed( scrollerTask, newCheck );
	}

}
