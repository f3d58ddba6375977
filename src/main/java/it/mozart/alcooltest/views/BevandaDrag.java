/*
 * A draggable drink-category tile. Touching it snapshots its own drawing into a bitmap, places
 * that bitmap as a floating pin in a shared RelativeLayout, and moves the pin with the finger
 * until release. On release the pin is dropped if its vertical centre is below the top edge of the
 * drop area; the pin is then removed and the listener is notified. Otherwise the pin is animated
 * back over the tile and then removed. A pin container must be supplied, through setup or
 * setPinContainer, before a drag can start; mDragging hides the tile's children while a pin
 * exists, and mRestoring blocks moves and releases while the pin animates back.
 */
package it.mozart.alcooltest.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.R;

import it.mozart.alcooltest.utils.BevandaGfx;
import it.mozart.alcooltest.utils.GfxHelper;
import it.mozart.alcooltest.utils.MathExt;
import it.mozart.alcooltest.utils.SimpleAnimationListener;

public class BevandaDrag extends FrameLayout {

	
	/**
	 * Receives this tile and the drop area once a pin is released over the drop area; it is called
	 * after the pin is removed and the drag state is cleared.
	 */
	public static interface IListener {
		void onDrop(BevandaDrag bevandaDrag, View dropArea);
	}

	
	private String mCategoria;
	private RelativeLayout mPinContainer;
	private ImageView mThumb;
	private TextView mText;
	private GestureDetector mGesture;
	/**
	 * True from the start of a drag until the pin is dropped or its return animation ends. It
	 * stops startDrag from creating a second pin and suppresses child drawing.
	 */
	private boolean mDragging;
	/**
	 * Raw screen coordinates of the touch that began the drag; each move is measured from this
	 * point.
	 */
	private PointF mDragStart;
	/**
	 * Tile position in pin-container coordinates, moved back by the pin frame's margins so that it
	 * becomes the frame's starting top-left corner.
	 */
	private Rect mDragStartPos;
	private FrameLayout mDragPin;
	private View mDropArea;
	private IListener mListener;
	/**
	 * True while the pin animates back to the tile; moves and releases are ignored meanwhile.
	 */
	private boolean mRestoring;

	public BevandaDrag(Context context) {
		super(context);
		init();
	}

	public BevandaDrag(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Calls all four setters in one step; setCategoria relies on the thumb and text views that
	 * init finds in the constructors.
	 */
	public void setup(String bevCategoria, RelativeLayout pinContainer, View drop, IListener listener) {
		setCategoria(bevCategoria);
		setPinContainer(pinContainer);
		setDropArea(drop);
		setListener(listener);
	}

	public void setCategoria(String categoria) {
		mCategoria = categoria;
		mThumb.setImageDrawable( BevandaGfx.getCategoriaDrawable(mCategoria) );
		mText.setText( BevandaGfx.getCategoriaTitle(mCategoria) );
	}

	public String getCategoria() {
		return mCategoria;
	}

	public void setPinContainer(RelativeLayout view) {
		mPinContainer = view;
	}

	public void setDropArea(View drop) {
		mDropArea = drop;
	}

	public void setListener(IListener listener) {
		mListener = listener;
	}
	
	/**
	 * The tile therefore looks empty while its pin floats; the invalidate calls at drag start and
	 * drag end trigger the redraw.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Evitiamo di disegnare child quando si sta draggando
		if ( !mDragging ) {
			super.dispatchDraw(canvas);
		}
	}

	private void init() {
		// carica la view
		LayoutInflater.from( getContext() ).inflate(R.layout.bevanda_drag, this, true );

		mThumb = (ImageView) findViewById(R.id.thumb);
		mText  = (TextView) findViewById(R.id.text);

		// The gesture detector only handles onDown, which starts the drag; moves and releases are
		// handled in mOnTouch.
		mGesture = new GestureDetector( getContext(), mGestureListener );
		setOnTouchListener( mOnTouch );
	}

	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent ev) {
			startDrag(ev);
			return true;
		}
	};

	private OnTouchListener mOnTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Fed first so that ACTION_DOWN starts the drag before the mDragging check below sees
			// the same event.
			mGesture.onTouchEvent(event);
			if ( mDragging ) {
				int action = event.getActionMasked();
				if ( action == MotionEvent.ACTION_MOVE ) {
					drag(event);
				}
				else if ( action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ) {
					endDrag(event);
				}
			}
			// Consuming every event keeps the later moves and the release coming to this listener.
			return true;
		}
	};

	private void startDrag(MotionEvent ev) {
		if ( mDragging ) { return; }
		
		if (mPinContainer == null) {
			Toast.makeText( getContext(), "PIN CONTINAER NULL", Toast.LENGTH_SHORT ).show();
			return;
		}

		// Screen coordinates are used here and in drag, so the offset does not depend on where
		// either view sits.
		mDragStart = new PointF( ev.getRawX(), ev.getRawY() );
		mDragStartPos = GfxHelper.getRelativePosition( this, mPinContainer );

		// costruisce la vista drag
		Bitmap bmp = renderDragImage();

		// The pin image reuses the thumb id so that movePinToDefaultPosition can find it inside
		// the frame.
		ImageView img = new ImageView( getContext() );
		img.setId( R.id.thumb );
		img.setImageBitmap(bmp);

		// applica l'animazione iniziale di pop-up
		Animation anim = AnimationUtils.loadAnimation( getContext(), R.anim.bevanda_grow );
		anim.setFillAfter(true);

		// The frame is 20% larger than the bitmap, which leaves a margin around the image. For
		// example, a 100x50 bitmap gives a 120x60 frame with margins of 10 and 5.
		int frameWidth  = (int) (bmp.getWidth() * 1.2f);
		int frameHeight = (int) (bmp.getHeight() * 1.2f);
		int marginLeft = (frameWidth - bmp.getWidth()) / 2;
		int marginTop  = (frameHeight - bmp.getHeight()) / 2;

		// Shifting the start position back by the margins keeps the image itself exactly over the
		// tile when the pin appears.
		mDragStartPos.left -= marginLeft;
		mDragStartPos.top  -= marginTop;

		// crea il layout parent
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(frameWidth, frameHeight);
		layout.leftMargin = mDragStartPos.left;
		layout.topMargin  = mDragStartPos.top;

		// crea il frame che contiene la img drag e gli effetti grafici
		mDragPin = new FrameLayout( getContext() );

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
		lp.leftMargin = marginLeft;
		lp.topMargin  = marginTop;
		lp.gravity = Gravity.TOP;

		mDragPin.addView( img, lp );

		mPinContainer.addView( mDragPin, layout );

		// inizia l'animazione di crescita
		img.startAnimation(anim);

		// I pin non vengono disegnati dal parent enfait è stato aggiunto il pin
		mDragging = true;
		invalidate();
	}

	/**
	 * Moves the pin by the finger's travel since the start. For example, a start left of 30 and a
	 * move of -50 gives -20, which is passed to MathExt.range with 0 and the room left in the
	 * container.
	 */
	private void drag(MotionEvent ev) {
		if ( mRestoring ) { return; }
		
		PointF motion = new PointF( ev.getRawX() - mDragStart.x, ev.getRawY() - mDragStart.y );

		int left = (int) (mDragStartPos.left + motion.x);
		int top  = (int) (mDragStartPos.top  + motion.y);

		int maxLeft = mPinContainer.getWidth() - mDragPin.getWidth();
		int maxTop  = mPinContainer.getHeight() - mDragPin.getHeight();

		left = MathExt.range(left, 0, maxLeft);
		top  = MathExt.range(top, 0, maxTop);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mDragPin.getLayoutParams();
		lp.leftMargin = left;
		lp.topMargin  = top;

		// Reassigning the params requests a new layout, and that layout is what moves the pin.
		mDragPin.setLayoutParams(lp);
	}

	/**
	 * Drops the pin or sends it back; a release without an active drag, or during the return
	 * animation, does nothing.
	 */
	private void endDrag(MotionEvent ev) {
		if ( !mDragging || mRestoring ) { return; }
		
		if ( isOverlappingDropArea() ) {
			
			// rimuove la vista pin dalla ui
			GfxHelper.removeView(mDragPin);

			// State is cleared before the listener is called, so a listener that inspects or
			// reuses this tile finds no drag in progress.
			mDragPin = null;
			mDragging = false;
			invalidate();

			if ( mListener != null )
				mListener.onDrop( this, mDropArea );
		}
		else {
			movePinToDefaultPosition();
		}
	}

	/**
	 * Ritorna una bitmap della vista corrente
	 */
	private Bitmap renderDragImage() {
		// Runs before mDragging is set, so the snapshot still includes the children. The bitmap is
		// copied before the cache is disabled, because disabling the cache releases it.
		setDrawingCacheEnabled(true);
		buildDrawingCache();

		Bitmap bmp = Bitmap.createBitmap( getDrawingCache() );

		setDrawingCacheEnabled(false);
		
		return bmp;
	}

	/**
	 * Controlla se il centro verticale del pin è sotto il bordo superiore della drop area
	 */
	private boolean isOverlappingDropArea() {

		Rect pin = GfxHelper.getAbsolutePosition(mDragPin);
		Rect drop = GfxHelper.getAbsolutePosition(mDropArea);

		// Screen-absolute rectangles let views with different parents be compared. For example, a
		// pin spanning 300 to 360 has centre 330 and drops on an area whose top is 320.
		return pin.centerY() > drop.top;
	}

	/**
	 * Slides the pin back over the tile while shrinking its image, then hides it, clears the drag
	 * flags and removes it on a later frame.
	 */
	private void movePinToDefaultPosition() {
		Rect cur = GfxHelper.getRelativePosition( mDragPin, mPinContainer );
		Rect target = GfxHelper.getRelativePosition( this, mPinContainer );

		View img = mDragPin.findViewById( R.id.thumb );
		// Applies the same margin shift as startDrag, recomputed from the current frame and image
		// sizes, so the image ends over the tile.
		target.left -= (mDragPin.getWidth() - img.getWidth()) / 2;
		target.top -= (mDragPin.getHeight() - img.getHeight()) / 2;

		// Crea animazione di traslazione del contenitore parent
		TranslateAnimation anim = new TranslateAnimation( 0, target.left-cur.left, 0, target.top-cur.top );
		anim.setDuration(400);
		anim.setAnimationListener( new SimpleAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Keeps a reference because mDragPin is cleared before the posted removal runs.
				final View pinRef = mDragPin;
				
				// Made invisible at once so the pin does not reappear at its untranslated position
				// before it is removed.
				mDragPin.setVisibility( View.INVISIBLE );
				
				mDragPin = null;
				mDragging = false;
				mRestoring = false;
				invalidate();
				
				// rimuove il pin dopo la fine dell'animazione corrente
				post( new Runnable() {
					@Override
					public void run() {
						GfxHelper.removeView(pinRef);
					}
				});
			}
		} );
		
		// Crea animazione di restring dell'immagine
		Animation shrink = AnimationUtils.loadAnimation( getContext(), R.anim.bevanda_shrink );
		shrink.setDuration(400);

		// start animation
		mRestoring = true;
		// mRestoring is set first so that input during the 400 ms return is ignored; the
		// translation and the shrink share that duration.
		mDragPin.startAnimation( anim );
		mDragPin.findViewById(R.id.thumb).startAnimation( shrink );
	}

}
