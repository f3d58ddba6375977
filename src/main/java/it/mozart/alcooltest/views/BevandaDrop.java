/*
 * A dropped-drink card that shows the category icon and text with the volume and alcohol strength,
 * plus a delete button whose clicks go to the listener. setBevanda must be called before the card
 * shows any drink. On its first layout the card moves the delete button onto the thumbnail's
 * bottom-right corner, remeasures the children with the last measure specs and lays them out
 * again.
 */
package it.mozart.alcooltest.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.R;

import it.mozart.alcooltest.data.Bevanda;
import it.mozart.alcooltest.utils.BevandaGfx;

public class BevandaDrop extends FrameLayout {

	public static interface IListener {
		void onDeleteClicked(BevandaDrop bevandaDrop);
	}

	private ImageView mThumb;
	private TextView mText;
	private Bevanda mBevanda;
	private View mElimina;
	/**
	 * Set on the first layout, so the button is repositioned only once, even if the thumbnail's
	 * size changes later.
	 */
	private boolean mRelayout;
	private IListener mListener;
	/**
	 * Kept from onMeasure so that onLayout can remeasure the children with the same constraints.
	 */
	private int mLastHeighthMeasureSpec;
	private int mLastWidthMeasureSpec;

	public BevandaDrop(Context context) {
		super(context);
		init();
	}

	public BevandaDrop(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setBevanda(Bevanda bev) {
		mBevanda = bev;
		updateView();
	}

	public Bevanda getBevanda() {
		return mBevanda;
	}
	
	public void setListener( IListener listener ) {
		mListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		if ( !mRelayout ) {
			mRelayout = true;
			setupEliminaPosition();
			
			// rimisura e rifà il layout dopo lo spostamento del pulsante elimina
			measureChildren(mLastWidthMeasureSpec, mLastHeighthMeasureSpec);
			// Lays out the children again with their new sizes and the button's new margins.
			super.onLayout(changed, left, top, right, bottom);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mLastWidthMeasureSpec = widthMeasureSpec;
		mLastHeighthMeasureSpec = heightMeasureSpec;
	}

	private void init() {
		// carica la view
		LayoutInflater.from( getContext() ).inflate(R.layout.bevanda_drop, this, true );

		mThumb  = (ImageView) findViewById(R.id.thumb);
		mText   = (TextView) findViewById(R.id.text);
		mElimina = findViewById(R.id.elimina);
		mElimina.setVisibility(View.VISIBLE);
		
		setupEvents();
	}

	/**
	 * Needs a non-null drink. For example, 330 cc with a strength text of 5 gives a second line of
	 * 330cc 5%vol under the category title.
	 */
	private void updateView() {
		String catTitle = BevandaGfx.getCategoriaTitle( mBevanda.getCategoria() );
		String dettaglio = mBevanda.getCc()+"cc "+ mBevanda.getGradazioneText()+"%vol";

		mThumb.setImageDrawable( BevandaGfx.getCategoriaDrawable(mBevanda.getCategoria()) );
		mText.setText( catTitle+"\n"+dettaglio );
	}
	
	private void setupEvents() {
		mElimina.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( mListener != null ) {
					mListener.onDeleteClicked(BevandaDrop.this);
				}
			}
		});
	}

	private void setupEliminaPosition() {
		// The cast requires the button's parent in the inflated layout to be a RelativeLayout.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mElimina.getLayoutParams();
		// Division happens before multiplication: a 30-pixel button gives 30/3*2 = 20, so its left
		// edge sits 20 pixels left of the thumbnail's right edge and one third of it extends past
		// that edge.
		lp.leftMargin = mThumb.getRight() - mElimina.getWidth()/3*2;
		lp.topMargin  = mThumb.getBottom() - mElimina.getHeight()/3*2;
		mElimina.setLayoutParams(lp);

		Log.d("app", "leftMargin: "+lp.leftMargin);
		Log.d("app", "topMargin: "+lp.topMargin);
	}
	
}
