/*
 * A number label drawn in an asset font. When selected it shows red text with a red glow, and when
 * unselected it shows black text with no shadow. It also carries a popup text read from the
 * popupText attribute or set in code.
 */
package it.mozart.alcooltest.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import it.h3g.fitness.drinktest.R;

public class NumeroView extends TextView {
	
	private String mPopupText;
	/**
	 * The view's own selected state; setSelected does not call the superclass, so the built-in
	 * selected state is left untouched.
	 */
	private boolean mSelected;

	public NumeroView(Context context) {
		this(context, null);
	}

	public NumeroView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NumeroView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if ( !isInEditMode() ) {
			// carica il font pointy.ttf
			Typeface font = Typeface.createFromAsset( context.getAssets(), "fonts/pointy.ttf" );
			setTypeface(font);
	
			// attr
			TypedArray ta = context.obtainStyledAttributes( attrs, R.styleable.NumeroView, defStyle, 0 );
			// It stays null in edit mode unless set.
			mPopupText = ta.getString(R.styleable.NumeroView_popupText);
			ta.recycle();
		}
	}
	
	@Override
	public void setSelected(boolean selected) {
		mSelected = selected;
		
		if ( mSelected ) {
			int color = getResources().getColor(R.color.red);
			setTextColor(color);
			// A radius of 2.5 with zero offset gives a glow centred on the text.
			setShadowLayer( 2.5f, 0, 0, color );
		}
		else {
			setTextColor( getResources().getColor(R.color.black) );
			setShadowLayer( 0, 0, 0, 0 );
		}
	}
	
	@Override
	public boolean isSelected() {
		return mSelected;
	}

	public void setPopupText( String text ) {
		mPopupText = text;
	}
	
	public String getPopupText() {
		return mPopupText;
	}

}
