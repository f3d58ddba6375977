/*
 * Runs the test form, where the user picks uomo or donna, a weight step by dragging a handle, and
 * stomaco vuoto or pieno. The change listeners keep each pair of radio buttons exclusive. Choosing
 * a sex resets the weight, because the kg label table depends on it. mPesoStep is -1 until the
 * handle reaches a step, and it is shared by the gesture listener, the kg label, getForm and
 * isFormCompleted. Avanti reports to the IListener only when the form is complete; otherwise it
 * shows mPopupAvanti.
 */
package it.mozart.alcooltest.controllers;

import android.content.Context;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.facebook.android.R;

import it.mozart.alcooltest.data.repo.BevandeRepo;
import it.mozart.alcooltest.utils.MathExt;
import it.mozart.alcooltest.views.Popup;

public class TestFormController extends BaseTestController {

	private Context mContext;
	private TestFormViews mViews;
	private IListener mListener;
	private Popup mPopupAvanti;
	private Typeface mFontPointy;
	private Typeface mFontGothic;
	
	/**
	 * Current weight step: -1 when unset, 0 to 5 once the handle has landed on a step.
	 */
	private int mPesoStep;
	
	/**
	 * Checking uomo unchecks donna and resets the weight, since the kg labels differ by sex.
	 * Unchecking does nothing, so clearSex triggers no reset.
	 */
	private OnCheckedChangeListener mOnUomoCheckedChangeListener = new OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				mViews.donna.setChecked(false);
				clearPeso();
			}
		}
	};
	
	private OnCheckedChangeListener mOnDonnaCheckedChangeListener = new OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				mViews.uomo.setChecked(false);
				clearPeso();
			}
		}
	};
	
	/**
	 * The stomaco buttons are kept exclusive the same way, without touching the weight.
	 */
	private OnCheckedChangeListener mOnStomacoVuotoCheckedChange = new OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				mViews.stomacoPienoBtn.setChecked(false);
			}
		}
	};
	
	private OnCheckedChangeListener mOnStomacoPienoCheckedChange = new OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				mViews.stomacoVuotoBtn.setChecked(false);
			}
		}
	};
	
	/**
	 * Follows the handle through a drag and snaps it to evenly spaced steps, starting from the
	 * handle's margin at touch-down.
	 */
	private OnGestureListener mPesoGestureListener = new SimpleOnGestureListener() {
		private float mPosX;
		private float mMinX;
		private float mMaxX;
		// Pixel x of step 0; the steps run evenly from here to mMaxX.
		private float mFirstX;
		private int mCurrStep;
				
		@Override
		public boolean onDown(MotionEvent e) {
			RelativeLayout.LayoutParams lp = (LayoutParams) mViews.pesoHandle.getLayoutParams();
			mPosX = lp.leftMargin;
			mMinX = mContext.getResources().getDimensionPixelOffset(R.dimen.test_peso_handle_min_x);
			mMaxX = mContext.getResources().getDimensionPixelOffset(R.dimen.test_peso_handle_max_x);
			mFirstX = mContext.getResources().getDimensionPixelOffset(R.dimen.test_peso_handle_first_step_x);
			// the weight may have been reset since the last drag
			mCurrStep = mPesoStep;
			return false;
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			float deltaX = e2.getX() - e1.getX();

			// Five intervals between mFirstX and mMaxX give six snap points, steps 0 to 5.
			final float stepLen = (mMaxX - mFirstX) / 5.0f;
			
			mPosX += deltaX;
			
			// Snaps the raw position to a step. For example, with mFirstX 100 and mMaxX 350,
			// stepLen is 50, so mPosX 180 gives floor(80/50) = 1 and the handle is placed at 150.
			// Any position left of mFirstX gives step -1.
			int step = MathExt.range((int) Math.floor((mPosX - mFirstX) / stepLen), -1, 5);
			mPosX = MathExt.range(step * stepLen + mFirstX, mMinX, mMaxX);
			
			RelativeLayout.LayoutParams lp = (LayoutParams) mViews.pesoHandle.getLayoutParams();
			lp.leftMargin = (int) mPosX;
			mViews.pesoHandle.setLayoutParams(lp);
			
			// Only a real step change updates mPesoStep and the kg label.
			if (mCurrStep != step) {
				mCurrStep = step;
				onPesoStepChanged(step);
			}
			
			return false;
		}
	};
	
	/**
	 * init wires the listeners and popup; setup then puts the weight and stomaco sections in their
	 * cleared state.
	 */
	public TestFormController(Context context, TestFormViews views) {
		mContext = context;
		mViews = views;
		init();
		setup();
	}

	public void setListener(IListener listener) {
		mListener = listener;
	}
	
	public void onIndietroClicked() {
		// vuoto
	}
	
	/**
	 * An unchecked pair falls back to DONNA or PIENO, so the values are meaningful only when the
	 * form is complete.
	 */
	public FormValues getForm() {
		FormValues f = new FormValues();
		f.sex = mViews.uomo.isChecked() ? BevandeRepo.Sesso.UOMO : BevandeRepo.Sesso.DONNA;
		f.stomaco = mViews.stomacoVuotoBtn.isChecked() ? BevandeRepo.Stomaco.VUOTO : BevandeRepo.Stomaco.PIENO;
		f.pesoStep = mPesoStep;
		return f;
	}
	
	public void clearForm() {
		clearSex();
		clearPeso();
		clearStomaco();
	}
	
	private void init() {
		mFontPointy = Typeface.createFromAsset(mContext.getAssets(), "fonts/pointy.ttf");
		mFontGothic = Typeface.createFromAsset(mContext.getAssets(), "fonts/gothic.ttf");
		
		mViews.title.setTypeface(mFontPointy);
		
		mViews.uomo.setOnCheckedChangeListener(mOnUomoCheckedChangeListener);
		mViews.donna.setOnCheckedChangeListener(mOnDonnaCheckedChangeListener);

		mViews.pesoHandle.setVisibility(View.VISIBLE);
		mViews.pesoLinee.setEnabled(true);
		mViews.pesoLabel.setTextAppearance(mContext, R.style.Test_Label_Enabled);
		mViews.pesoLabel.setTypeface(mFontGothic);
		
		// The touch listener returns true, so the handle keeps receiving the rest of the gesture.
		// The detector then turns the moves into onScroll calls even though onDown returns false.
		final GestureDetector detector = new GestureDetector(mContext, mPesoGestureListener);
		mViews.pesoHandle.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				return true;
			}
		});
		// Starts unset; with no step in either table, getKgByStep returns the placeholder label.
		mPesoStep = -1;
		mViews.pesoKg.setText(getKgByStep(mPesoStep));
		
		// An incomplete form shows mPopupAvanti instead of advancing.
		mViews.avanti.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isFormCompleted()) {
					if (mListener != null)
						mListener.onAvanti();
				} else {
					mPopupAvanti.show();
				}
			}
		});
		
		mViews.stomacoLabel.setTextAppearance(mContext, R.style.Test_Label_Enabled);
		
		mViews.stomacoPienoBtn.setEnabled(true);
		mViews.stomacoPienoLabel.setTextAppearance(mContext, R.style.Test_Label_Enabled);
		
		mViews.stomacoVuotoBtn.setEnabled(true);
		mViews.stomacoVuotoLabel.setTextAppearance(mContext, R.style.Test_Label_Enabled);

		mViews.stomacoLabel.setTypeface(mFontGothic);
		mViews.stomacoPienoLabel.setTypeface(mFontGothic);
		mViews.stomacoVuotoLabel.setTypeface(mFontGothic);
		
		mViews.stomacoVuotoBtn.setOnCheckedChangeListener(mOnStomacoVuotoCheckedChange);
		mViews.stomacoPienoBtn.setOnCheckedChangeListener(mOnStomacoPienoCheckedChange);
		
		
		setupPopup();
	}	
	
	private void setup() {
		clearPeso();
		clearStomaco();
	}
	
	private void setupPopup() {
		mPopupAvanti = new Popup(mContext, R.layout.popup_avanti) {
			@Override
			protected void onInit() {
				setHideOnCancel(true);
				findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						hide();
					}
				});
				TextView title = (TextView) findViewById(R.id.title);
				title.setTypeface(Typeface.createFromAsset(TestFormController.this.mContext.getAssets(), "fonts/pointy.ttf"));				
			}
		};
		mViews.popupsRoot.addView(mPopupAvanti);
	}
	
	private void clearSex() {
		mViews.uomo.setChecked(false);
		mViews.donna.setChecked(false);		
	}
	
	/**
	 * Moves the handle back to the minimum x and marks the weight unset, updating the label to
	 * match.
	 */
	private void clearPeso() {
		RelativeLayout.LayoutParams lp = (LayoutParams) mViews.pesoHandle.getLayoutParams();
		lp.leftMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.test_peso_handle_min_x);
		mViews.pesoHandle.setLayoutParams(lp);
		mPesoStep = -1;
		mViews.pesoKg.setText(getKgByStep(mPesoStep));
	}
	
	private void clearStomaco() {
		mViews.stomacoVuotoBtn.setChecked(false);
		mViews.stomacoPienoBtn.setChecked(false);
	}
	
	/**
	 * Maps a step to a label from one of two fixed tables, chosen by whether uomo is checked. For
	 * example, step 2 gives "70 kg" for uomo and "60 kg" otherwise; -1 or any other value outside
	 * 0 to 5 returns the placeholder.
	 */
	private String getKgByStep(int step) {
		if (mViews.uomo.isChecked()) {
			switch (step) {
			case 0: return "55 kg";
			case 1: return "65 kg";
			case 2: return "70 kg";
			case 3: return "75 kg";
			case 4: return "80 kg";
			case 5: return "90 kg";
			}
		} else {
			switch (step) {
			case 0: return "45 kg";
			case 1: return "55 kg";
			case 2: return "60 kg";
			case 3: return "65 kg";
			case 4: return "75 kg";
			case 5: return "80 kg";
			}
		}
		return "trascina";
	}
	
	/**
	 * All three sections must be set: a sex, a stomaco choice and a weight step of at least 0.
	 */
	private boolean isFormCompleted() {
		return (mViews.uomo.isChecked() || mViews.donna.isChecked()) &&
			   (mViews.stomacoPienoBtn.isChecked() || mViews.stomacoVuotoBtn.isChecked()) &&
			   (mPesoStep >= 0);
	}
	
	private void onPesoStepChanged(int step) {
		mPesoStep = step;
		mViews.pesoKg.setText(getKgByStep(step));
	}
	
	/**
	 * Snapshot returned by getForm; pesoStep is the step index, not a weight in kilograms.
	 */
	public static class FormValues {
		public BevandeRepo.Sesso sex;
		public BevandeRepo.Stomaco stomaco;
		public int pesoStep;
	}
	
	public interface IListener {
		void onAvanti();
	}
	
	/**
	 * Holder the caller fills before constructing the controller, because init dereferences these
	 * views without null checks.
	 */
	public static class TestFormViews {
		public TextView title;
		public RadioButton uomo;
		public RadioButton donna;
		public TextView pesoLabel;
		public View pesoHandle;
		public TextView pesoKg;
		public View pesoLinee;
		public TextView stomacoLabel;
		public RadioButton stomacoVuotoBtn;
		public TextView stomacoVuotoLabel;
		public RadioButton stomacoPienoBtn;
		public TextView stomacoPienoLabel;
		public ImageButton avanti;
		public ViewGroup popupsRoot;
	}
	
}
