/*
 * Runs the screen where BevandaDrag tiles are dropped onto a horizontally scrolling strip to build
 * a list of Bevanda items. On a drop, the tile's category is looked up in BevandeRepo. A single
 * match is added at once; otherwise a BevandaPopup lets the user choose. Each added item becomes a
 * BevandaDrop child of the drop layout, and those children are the only record of the selection.
 * Three Popup dialogs guard the calcola, back and delete actions, and each acts only after its
 * hide completes. updateDropState runs after every add or removal so that the placeholder and the
 * calcola button follow the child count.
 */
package it.mozart.alcooltest.controllers;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.R;

import it.mozart.alcooltest.data.Bevanda;
import it.mozart.alcooltest.data.repo.BevandeRepo;
import it.mozart.alcooltest.utils.GfxHelper;
import it.mozart.alcooltest.utils.SimpleAnimationListener;
import it.mozart.alcooltest.views.BevandaDrag;
import it.mozart.alcooltest.views.BevandaDrop;
import it.mozart.alcooltest.views.BevandaPopup;
import it.mozart.alcooltest.views.HorizontalScrollViewExt;
import it.mozart.alcooltest.views.Popup;

import java.util.ArrayList;
import java.util.List;

public class TestBevandeController extends BaseTestController {

	private Context mContext;
	private TestBevandeViews mViews;
	private IListener mListener;
	private Popup mPopupCalcola;
	private Popup mPopupBack;
	private Popup mPopupDelete;
	
	/**
	 * Set when a drop view's delete button is pressed. It is removed and cleared only when the
	 * delete popup closes through prosegui; after annulla it stays set until the next delete click
	 * overwrites it.
	 */
	private BevandaDrop mBevandaToDelete;
	
	/**
	 * Calcola only opens the warning popup; the listener's onCalcola fires once that popup has
	 * finished hiding.
	 */
	private OnClickListener mOnCalcolaClick = new OnClickListener() {
		public void onClick(View v) {
			mPopupCalcola.show();
		}
	};
	
	private BevandaDrag.IListener mBevandaDragListener = new BevandaDrag.IListener() {
		// A category with exactly one Bevanda is added straight away; any other count, including
		// zero, opens the chooser popup for that category.
		public void onDrop(BevandaDrag item, View dropArea) {
			List<Bevanda> bevande = BevandeRepo.getInstance().getByCategoria(item.getCategoria());
			if (bevande.size() == 1) {
				addBevanda(bevande.get(0));
			} else {
				showBevandaPopup(item.getCategoria());
			}
		}
	};
	
	private BevandaPopup.IListener mBevandaPopupListener = new BevandaPopup.IListener() {
		public void onBevandaClicked(Bevanda item) {
			mViews.popup.hide();
			addBevanda(item);
		}
	};
	
	/**
	 * Deletion is not immediate: the view is remembered and the confirmation popup decides whether
	 * it goes.
	 */
	private BevandaDrop.IListener mBevandaDropListener = new BevandaDrop.IListener() {
		public void onDeleteClicked(BevandaDrop view) {
			mBevandaToDelete = view;
			mPopupDelete.show();
		}
	};
	
	private HorizontalScrollViewExt.OnScrollStoppedListener mOnScrollDropStopped = new HorizontalScrollViewExt.OnScrollStoppedListener() {
		// Each arrow is hidden when the strip cannot scroll further in its direction. This is
		// checked only once scrolling stops.
		public void onScrollStopped() {
			boolean start = mViews.scrollDrop.isScrollAtStart();
			mViews.frecciaSx.setVisibility(start ? View.INVISIBLE : View.VISIBLE);
			boolean end = mViews.scrollDrop.isScrollAtEnd();
			mViews.frecciaDx.setVisibility(end ? View.INVISIBLE : View.VISIBLE);
		}
	};
	
	/**
	 * Wires every listener and builds the popups immediately, so all fields of views must already
	 * be filled.
	 */
	public TestBevandeController(Context context, TestBevandeViews views) {
		mContext = context;
		mViews = views;
		init();
	}

	public void setListener(IListener listener) {
		mListener = listener;
	}
	
	/**
	 * Builds the selection from the drop layout's children in on-screen order. Every child must be
	 * a BevandaDrop or the cast fails, and children holding no Bevanda are skipped.
	 */
	public List<Bevanda> getSelectedBevande() {
		ArrayList<Bevanda> list = new ArrayList<Bevanda>();
		int count = mViews.drop.getChildCount();
		for (int i = 0; i < count; ++i) {
			BevandaDrop view = (BevandaDrop) mViews.drop.getChildAt(i);
			Bevanda item = view.getBevanda();
			if (item != null)
				list.add(item);
		}
		return list;
	}
	
	/**
	 * With at least one item selected, back asks for confirmation through mPopupBack; with none,
	 * the listener is told at once.
	 */
	public void onIndietroClicked() {
		if (getSelectedBevande().size() > 0)
			mPopupBack.show();
		else {
			if (mListener != null)
				mListener.onIndietro();
		}
	}
	
	public void clearSelectedBevande() {
		removeAllBevande();
	}
	
	private void init() {
		Typeface pointyFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/pointy.ttf");
		mViews.title.setTypeface(pointyFont);
		
		// Starts disabled because the strip is empty; updateDropState enables it once a child
		// exists.
		mViews.calcola.setEnabled(false);
		mViews.calcola.setOnClickListener(mOnCalcolaClick);
		
		RelativeLayout pinc = mViews.pincontainer;
		View d = mViews.drop;
		// Each tile is set up with its category string, pincontainer, the drop layout and the
		// shared drag listener.
		mViews.bevVino.setup("vino", pinc, d, mBevandaDragListener);
		mViews.bevSpumante.setup("spumante", pinc, d, mBevandaDragListener);
		mViews.bevBirra.setup("birra", pinc, d, mBevandaDragListener);
		mViews.bevDigestivo.setup("digestivo", pinc, d, mBevandaDragListener);
		mViews.bevSuperalcolico.setup("superalcolico", pinc, d, mBevandaDragListener);
		mViews.bevVinoliquoroso.setup("liquoroso", pinc, d, mBevandaDragListener);
		mViews.bevReadytodrink.setup("ready", pinc, d, mBevandaDragListener);
		
		mViews.scrollDrop.setOnScrollStoppedListener(mOnScrollDropStopped);
		
		mViews.frecciaSx.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The arrows scroll by half the strip's width; for example, a 600 px strip moves
				// 300 px per tap.
				mViews.scrollDrop.smoothScrollBy(-mViews.scrollDrop.getWidth() / 2, 0);
			}
		});
		mViews.frecciaDx.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mViews.scrollDrop.smoothScrollBy(mViews.scrollDrop.getWidth() / 2, 0);
			}
		});
		
		mViews.popup.setListener(mBevandaPopupListener);
		
		mViews.layerDelete.setVisibility(View.GONE);
		
		setupPopups();
	}
	
	private void addBevanda(Bevanda item) {
		BevandaDrop view = new BevandaDrop(mContext);
		view.setBevanda(item);
		view.setListener(mBevandaDropListener);
		mViews.drop.addView(view);
		// Layout params are read only after addView, because LinearLayout assigns default
		// LinearLayout.LayoutParams when the child is added; before that, getLayoutParams returns
		// null.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
		lp.gravity = Gravity.CENTER_VERTICAL;
		view.setLayoutParams(lp);
		
		updateDropState();
		
		// Posted so that the scroll runs after the new child is laid out and the drop's width
		// includes it, bringing the newest item into view.
		mViews.scrollDrop.post(new Runnable() {
			public void run() {
				mViews.scrollDrop.smoothScrollTo(mViews.drop.getWidth(), 0);
			}
		});
	}
	
	/**
	 * Plays the delete animation first and removes the view only when the animation ends.
	 */
	private void removeBevandaView(final BevandaDrop view) {
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.bevanda_drop_delete);
		anim.setAnimationListener(new SimpleAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Removal is posted rather than done inside onAnimationEnd, which is called while
				// the animated view is being drawn. Afterwards, updateDropState sees the reduced
				// child count.
				view.post(new Runnable() {
					public void run() {
						GfxHelper.removeView(view);
						updateDropState();
					}
				});
			}			
		});
		view.startAnimation(anim);
	}
	
	/**
	 * Clears every selection without animation; used by the back confirmation and by
	 * clearSelectedBevande.
	 */
	private void removeAllBevande() {
		mViews.drop.removeAllViews();
		updateDropState();
	}
	
	private void showBevandaPopup(String cat) {
		mViews.popup.setCategoria(cat);
		mViews.popup.show();
	}
	
	/**
	 * Keeps the placeholder text and the calcola button consistent with whether the strip has any
	 * children.
	 */
	private void updateDropState() {
		if (mViews.drop.getChildCount() > 0) {
			mViews.trascinaqui.setVisibility(View.GONE);
			mViews.calcola.setEnabled(true);
		} else {
			mViews.trascinaqui.setVisibility(View.VISIBLE);
			mViews.calcola.setEnabled(false);
		}
	}
	
	/**
	 * All three popups follow one pattern: their buttons only call hide(), and the real action
	 * runs in onHideCompleted, after the hide has finished.
	 */
	private void setupPopups() {
		mPopupCalcola = new Popup(mContext, R.layout.popup_attenzione) {
			@Override
			protected void onInit() {
				setHideOnCancel(false);
				findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						hide();
					}
				});
				setListener(new SimpleListener() {
					@Override
					public void onHideCompleted(Popup popup) {
						if (TestBevandeController.this.mListener != null)
							TestBevandeController.this.mListener.onCalcola();
					}
				});
				TextView title = (TextView) findViewById(R.id.title);
				title.setTypeface(Typeface.createFromAsset(TestBevandeController.this.mContext.getAssets(), "fonts/pointy.ttf"));
			}
		};
		
		mPopupBack = new Popup(mContext, R.layout.popup_back) {
			// Records whether prosegui caused the hide, since annulla hides the same popup. It is
			// reset so that a later hide does not repeat the action.
			private boolean mProseguiClicked;
			@Override
			protected void onInit() {
				setHideOnCancel(false);
				findViewById(R.id.prosegui).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						mProseguiClicked = true;
						hide();
					}
				});
				findViewById(R.id.annulla).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						hide();
					}
				});
				setListener(new SimpleListener() {
					@Override
					public void onHideCompleted(Popup popup) {
						if (mProseguiClicked) {
							mProseguiClicked = false;
							// The selection is cleared before reporting back, so the strip is
							// empty when the screen is shown again.
							removeAllBevande();
							if (TestBevandeController.this.mListener != null)
								TestBevandeController.this.mListener.onIndietro();
						}
					}
				});
				TextView title = (TextView) findViewById(R.id.title);
				title.setTypeface(Typeface.createFromAsset(TestBevandeController.this.mContext.getAssets(), "fonts/pointy.ttf"));			
			}
		};
		
		mPopupDelete = new Popup(mContext, R.layout.popup_delete) {
			private boolean mProseguiClicked;
			@Override
			protected void onInit() {
				setHideOnCancel(false);
				findViewById(R.id.prosegui).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						mProseguiClicked = true;
						hide();
					}
				});
				findViewById(R.id.annulla).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						hide();
					}
				});
				setListener(new SimpleListener() {
					@Override
					public void onHideCompleted(Popup popup) {
						if (mProseguiClicked) {
							mProseguiClicked = false;
							// Skips the removal if no view is pending; the reference is cleared so
							// the same view is never removed twice.
							if (mBevandaToDelete != null) {
								removeBevandaView(mBevandaToDelete);
								mBevandaToDelete = null;
							}
						}
					}
				});
				TextView title = (TextView) findViewById(R.id.title);
				title.setTypeface(Typeface.createFromAsset(TestBevandeController.this.mContext.getAssets(), "fonts/pointy.ttf"));			
			}
		};
		
		// The popups live in popupsRoot, inside the screen's own view tree.
		mViews.popupsRoot.addView(mPopupCalcola);
		mViews.popupsRoot.addView(mPopupBack);
		mViews.popupsRoot.addView(mPopupDelete);
	}
	
	/**
	 * Callbacks to the owning screen. onCalcola fires after the calcola popup hides. onIndietro
	 * fires directly when nothing is selected, or after a confirmed back.
	 */
	public interface IListener {
		void onCalcola();
		void onIndietro();
	}
	
	/**
	 * Holder the caller fills before constructing the controller, because init and the listeners
	 * dereference these views without null checks.
	 */
	public static class TestBevandeViews {
		public TextView title;
		public BevandaDrag bevVino;
		public BevandaDrag bevSpumante;
		public BevandaDrag bevBirra;
		public BevandaDrag bevDigestivo;
		public BevandaDrag bevSuperalcolico;
		public BevandaDrag bevVinoliquoroso;
		public BevandaDrag bevReadytodrink;
		public ViewGroup popupsRoot;
		public HorizontalScrollViewExt scrollDrop;
		public LinearLayout drop;
		public TextView trascinaqui;
		public ImageButton calcola;
		public View frecciaSx;
		public View frecciaDx;
		public RelativeLayout pincontainer;
		public BevandaPopup popup;
		public View layerDelete;
	}
	
}
