/*
 * An overlay listing the drinks of one category in a table, with a category background, an
 * upper-cased title and the first drink's volume as subtitle. setCategoria fills the rows from
 * BevandeRepo. show makes the overlay visible and zooms the content in, while a click on the layer
 * calls hide, which fades it out. Each row keeps its drink as its tag and reports it to the
 * listener when the touch is released.
 */
package it.mozart.alcooltest.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.R;

import it.mozart.alcooltest.data.Bevanda;
import it.mozart.alcooltest.data.repo.BevandeRepo;
import it.mozart.alcooltest.utils.BevandaGfx;
import it.mozart.alcooltest.utils.GfxHelper;

import java.util.List;

public class BevandaPopup extends FrameLayout {

	public interface IListener {
		void onBevandaClicked(Bevanda bevanda);
	}
	
	private LayoutInflater mInflater;
	private View mContent;
	private View mLayer;
	private TableLayout mTable;
	private String mCategoria;
	private TextView mTitle;
	private TextView mSubtitle;
	private ImageView mBackground;
	
	private IListener mListener;
	
	public BevandaPopup(Context context) {
		super(context);
		init();
	}

	public BevandaPopup(Context context, AttributeSet attrs) {
		super( context, attrs );
		init();
	}

	public void setCategoria(String categoria) {
		mCategoria = categoria;
		updateView();
	}

	public void setListener(IListener listener) {
		mListener = listener;
	}
	
	public void show() {
		setVisibility(View.VISIBLE);
		
		Animation zoomIn = AnimationUtils.loadAnimation( getContext(), R.anim.popup_zoom_in );
		mContent.startAnimation(zoomIn);
}

	public void hide() {
		GfxHelper.fadeOut( this, 400, 0 );
	}

	private void init() {
		mInflater = LayoutInflater.from( getContext() );

		// Inflated without attaching. Only the container subtree is kept, and it must be detached
		// first because addView rejects a view that already has a parent.
		View content = mInflater.inflate(R.layout.bevanda_popup, this, false);
		content = content.findViewById(R.id.container);
		
		GfxHelper.removeView(content);
		addView(content);
		// Starts hidden until show is called.
		setVisibility(View.GONE);

		mTitle = (TextView) findViewById(R.id.popup_title);
		mSubtitle = (TextView) findViewById(R.id.popup_subtitle);
		mBackground = (ImageView) findViewById(R.id.bg);
		
		mLayer = findViewById(R.id.layer);
		mContent = findViewById(R.id.content);
		mTable = (TableLayout) findViewById(R.id.table_bevande);

		// Skipped in edit mode so the layout preview does not load the asset font.
		if ( !isInEditMode() ) {
			// carica il font pointy.ttf
			Typeface font = Typeface.createFromAsset( getContext().getAssets(), "fonts/pointy.ttf" );
			mTitle.setTypeface(font);
		}

		// eventi layer unclick
		mLayer.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});

	}

	/**
	 * Rebuilds every row on each call. The subtitle uses only the first drink's volume and is
	 * blank for an empty category.
	 */
	private void updateView() {
		List<Bevanda> items = BevandeRepo.getInstance().getByCategoria(mCategoria);
		
		mTable.removeAllViews();
		for ( Bevanda item : items ) {
			mTable.addView( createPopupRow(item) );
		}

		mBackground.setImageDrawable( BevandaGfx.getPopupBackground(mCategoria) );
		// toUpperCase without arguments uses the default locale.
		mTitle.setText( BevandaGfx.getCategoriaTitle(mCategoria).toUpperCase() );
	
		if ( items.size() > 0 ) {
			mSubtitle.setText( items.get(0).getCc()+" cc" );
		}
		else
			mSubtitle.setText("");
	}
	
	private View createPopupRow( Bevanda item ) {
		final View row = mInflater.inflate( R.layout.bevanda_popup_row, mTable, false );
		TextView nome = (TextView) row.findViewById(R.id.bevanda);
		TextView grado = (TextView) row.findViewById(R.id.grado);

		nome.setText( item.getNome() );
		grado.setText( item.getGradazioneText()+" %" );
		
		// The tag is how the touch listener finds the drink for this row on release.
		row.setTag(item);
		row.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText( getContext(), "CLICKED", Toast.LENGTH_SHORT).show();
			}
		});
		// Down highlights the row, cancel and up restore the separator background, and up reports
		// the tagged drink. Returning true claims every event.
		row.setOnTouchListener( new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getActionMasked();
				if ( action == MotionEvent.ACTION_DOWN ) {
					row.setBackgroundColor( Color.argb(180, 255, 255, 255) );
				}
				else if ( action == MotionEvent.ACTION_CANCEL ) {
					row.setBackgroundResource( R.drawable.bevande_popup_separator );
				}
				else if ( action == MotionEvent.ACTION_UP ){
					row.setBackgroundResource( R.drawable.bevande_popup_separator );
					if ( mListener != null ) {
						mListener.onBevandaClicked( (Bevanda) v.getTag() );
					}
				}
				return true;
			}
		});
		
		return row;
	}

}
