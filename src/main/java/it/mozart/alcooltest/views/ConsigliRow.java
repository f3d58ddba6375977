/*
 * An expandable advice row with an icon, a title, a description and an arrow. showDesc and
 * hideDesc measure the row's height with and without the description, then animate from the
 * current height to that height with ResizeAnimation over 400 ms, while the arrow runs its own
 * animation and the title changes colour. During a collapse mHiding is set and the description
 * stays visible until the animation ends; toggleDesc and isDescShown treat that state as hidden.
 */
package it.mozart.alcooltest.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.R;

import it.mozart.alcooltest.utils.SimpleAnimationListener;
import it.mozart.alcooltest.views.anim.ResizeAnimation;

public class ConsigliRow extends FrameLayout {

	private TextView mTitle;
	private TextView mDesc;
	private ImageView mIcon;
	private ImageView mFreccia;
	/**
	 * True from hideDesc until its animation ends, unless showDesc clears it earlier; in that case
	 * the end callback leaves the description visible.
	 */
	private boolean mHiding;

	public ConsigliRow(Context context) {
		super(context);
		init();
	}

	public ConsigliRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setIcon(int resId) {
		mIcon.setImageResource(resId);
	}
	
	public void setTitle( String title ) {
		mTitle.setText(title);
	}

	public void setDesc( String desc ) {
		mDesc.setText(desc);
	}

	public void showDesc() {
		mHiding = false;
		// Read before the visibility change. Measuring with AT_MOST width and unspecified height
		// gives the natural height with the description.
		int startHeight = getHeight();
		
		mDesc.setVisibility(View.VISIBLE);
		measure( MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)  );
		
		int endHeight = getMeasuredHeight();
		
		// Pinning the current height stops the visibility change from laying the row out straight
		// at its new size; ResizeAnimation then receives both the start and end heights.
		getLayoutParams().height = startHeight;
		Animation anim = new ResizeAnimation( this, 0, 0, startHeight, endHeight, ResizeAnimation.Dimension.HEIGHT );
		anim.setDuration(400);
		
		startAnimation(anim);
	
		Animation frecciaAnim = AnimationUtils.loadAnimation( getContext(), R.anim.consigli_freccia_giu );
		frecciaAnim.setDuration(400);
		mFreccia.startAnimation(frecciaAnim);
		
		mTitle.setTextColor( getResources().getColor(R.color.red) );
	}

	public void hideDesc() {
		mHiding = true;
		// Read while the description is still shown, so its height is included.
		int startHeight = getHeight();
		
		// misura l'altezza finale senza la descrizione
		mDesc.setVisibility(View.GONE);
		measure( MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)  );
		
		int endHeight = getMeasuredHeight();
		
		// la descrizione resta visibile durante l'animazione
		mDesc.setVisibility(View.VISIBLE);
		
		getLayoutParams().height = startHeight;
		Animation anim = new ResizeAnimation( this, 0, 0, startHeight, endHeight, ResizeAnimation.Dimension.HEIGHT );
		anim.setDuration(400);
		anim.setAnimationListener( new SimpleAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// A showDesc started during the collapse clears mHiding, so the description then
				// stays visible.
				if ( mHiding )
					mDesc.setVisibility(View.GONE);
				mHiding = false;
			}
		} );
		
		startAnimation(anim);
	
		Animation frecciaAnim = AnimationUtils.loadAnimation( getContext(), R.anim.consigli_freccia_su );
		frecciaAnim.setDuration(400);
		mFreccia.startAnimation(frecciaAnim);
		
		mTitle.setTextColor( getResources().getColor(R.color.black) );
	}

	public void toggleDesc() {
		// During a hide animation the description is still VISIBLE but counts as hidden, so a
		// toggle then shows it again.
		int vis = mDesc.getVisibility();
		if ( vis == View.VISIBLE && !mHiding )
			hideDesc();
		else
			showDesc();
	}

	/**
	 * Also false while a collapse animation is running.
	 */
	public boolean isDescShown() {
		return mDesc.getVisibility() == View.VISIBLE && !mHiding;
	}
	
	private void init() {
		LayoutInflater.from( getContext() ).inflate(R.layout.consigli_row, this, true);
		mTitle = (TextView) findViewById(R.id.row_title);
		mDesc = (TextView) findViewById(R.id.row_desc);
		mIcon = (ImageView) findViewById(R.id.icon);
		mFreccia = (ImageView) findViewById(R.id.freccia);
		
		// Rows start collapsed.
		mDesc.setVisibility(View.GONE);
	}
}
