/*
 * Drives the test result screen: the constructor styles and wires the views the caller supplies,
 * and showResult then shows the ok panel or the ko panel depending on whether the figure is under
 * the 0.5 limit. In the ko case it fills the effects and sensations text by range, blinks the ko
 * title and fades in a scroll hint after a delay; the first scroll hides the hint. Taps on the
 * repeat and taxi buttons, and the back action overridden from the base controller, go to an
 * optional listener.
 */
package it.mozart.alcooltest.controllers;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.facebook.android.R;

import it.mozart.alcooltest.views.ObservableScrollView;

import java.text.DecimalFormat;

public class TestResultController
extends BaseTestController
{
	/**
	 * Strict limit: a result below it counts as ok (0.49 is green), while 0.5 and above counts as
	 * ko and is shown in red.
	 */
	private final float LIMITE_ALCOLEMIA = 0.5f;
	
	private Context mContext;
	private TestResultViews mViews;
	private IListener mListener;
	
	
	/**
	 * Filled by the caller before construction; init and showResult dereference most of these
	 * fields, so they must be set.
	 */
	public static class TestResultViews
	{
		public View content;
		public TextView title;
		public TextView alcool;
		public View okRipeti;
		public View koRipeti;
		public View scorri;
		public View okTaxi;
		public View koTaxi;
		public View ok;
		public ObservableScrollView ko;
		public TextView koTitle;
		public TextView effetti;
		public TextView effettiTitle;
		public TextView sensazioni;
		public TextView sensazioniTitle;
	}
	
	
	/**
	 * Callbacks for the screen's actions; the listener is optional and every forwarding site
	 * checks it for null.
	 */
	public interface IListener
	{
		void onIndietro();
		void onRipeti();
		void onTaxi();
	}
	
	
 // Interface

	
	public TestResultController(Context context, TestResultViews views)
	{
		mContext = context;
		mViews = views;
		
		// Runs after mViews is assigned because init reads every styled and clickable view from
		// it.
		init();
	}
	
	@Override
	public void onIndietroClicked()
	{
		// Until setListener is called, back presses are dropped.
		if(mListener != null)
			mListener.onIndietro();
	}


	public void setListener(IListener lis)
	{
		mListener = lis;
	}


	public void showResult(float alcool)
	{
		// Shows at most two decimals, so 0.456 becomes "0.46 g/l"; the decimal separator follows
		// the default locale.
		mViews.alcool.setText(floatToText(alcool) + " g/l");
		
		if(alcool < LIMITE_ALCOLEMIA)
		{
			mViews.alcool.setTextColor(mContext.getResources().getColor(R.color.green));
			mViews.ok.setVisibility(View.VISIBLE);
			mViews.ko.setVisibility(View.GONE);
		}
			else
		{
			mViews.alcool.setTextColor(mContext.getResources().getColor(R.color.red));
			mViews.ok.setVisibility(View.GONE);
			mViews.ko.setVisibility(View.VISIBLE);
			mViews.scorri.setVisibility(View.VISIBLE);
			// Detaches the listener before jumping back to the top, so resetting the scroll
			// position does not reach the listener that hides the hint made visible just above.
			mViews.ko.setScrollViewListener(null);
			mViews.ko.scrollTo(0, 0);
			mViews.effetti.setText(getEffetti(alcool));
			mViews.sensazioni.setText(getSensazioni(alcool));
			
			// Any scroll means the user found the content, so the hint's pending or running fade
			// is cancelled and the hint is removed.
			mViews.ko.setScrollViewListener(new ObservableScrollView.ScrollViewListener()
			{
				@Override
				public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy)
				{
					Animation anim = mViews.scorri.getAnimation(); 
					if(anim != null)
						anim.cancel();
					mViews.scorri.setVisibility(View.GONE);
				}
			});
			
			
			Animation animKo = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
			// Six reverse repeats make seven runs in all (in, out, in, out, in, out, in), so the
			// title blinks and ends fully visible.
			animKo.setRepeatCount(6);
			animKo.setRepeatMode(Animation.REVERSE);
			
			Animation animTap = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
			// The hint waits 3000 ms before fading in, leaving time to read the result first.
			animTap.setStartOffset(3000);
			
			mViews.koTitle.startAnimation(animKo);
			mViews.scorri.startAnimation(animTap);
		}
	}

	
	
 // Helpers

	
	private void init()
	{
		// The font is loaded from the assets each time a controller is built.
		Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/pointy.ttf");
		mViews.title.setTypeface(font);
		mViews.alcool.setTypeface(font);
		mViews.koTitle.setTypeface(font);
		mViews.sensazioniTitle.setTypeface(font);
		mViews.effettiTitle.setTypeface(font);
		
		// Both result panels and the hint stay hidden until showResult picks one.
		mViews.ok.setVisibility(View.GONE);
		mViews.ko.setVisibility(View.GONE);
		mViews.scorri.setVisibility(View.GONE);
		
		mViews.okRipeti.setOnClickListener(mOnRipetiClick);
		mViews.koRipeti.setOnClickListener(mOnRipetiClick);
		mViews.okTaxi.setOnClickListener(mOnTaxiClick);
		mViews.koTaxi.setOnClickListener(mOnTaxiClick);
	}


	/**
	 * The pattern drops trailing zeros: 0.5 gives "0.5", 1.0 gives "1", 1.234 gives "1.23".
	 */
	private String floatToText(float data)
	{
		return new DecimalFormat("#.##").format(data);
	}
	

	/**
	 * Bands are checked in ascending order with strict bounds: below 0.9, below 1.6, below 3.1,
	 * below 4.0, then everything else; 1.2 falls in the second band and 3.1 in the fourth.
	 */
	private String getEffetti(float alcool)
	{
		if(alcool < 0.9f)
			return "- Riduzione della capacità di giudizio\n" +
				"- Riduzione della capacità di individuare oggetti in movimento e della visione laterale.\n" +
				"- Riflessi alterati\n" +
				"- Alterazione della capacità di reazione agli stimoli sonori e luminosi\n" +
				"- Vomito";
		else if(alcool < 1.6f)
			return "- Compromissione della capacità di giudizio e autocontrollo\n" +
				"- Comportamenti socialmente inadeguati\n" +
				"- Linguaggio mal articolato\n" +
				"- Alterazione dell’equilibrio\n" +
				"- Compromissione della visione, della percezione di forme, colori dimensioni\n" +
				"- Vomito";
		else if(alcool < 3.1f)
			return "- Compromissione grave dello stato psicofisico\n" +
				"- Comportamenti aggressivi e violenti\n" +
				"- Difficoltà marcata a stare in piedi o camminare\n" +
				"- Stato d’inerzia generale\n" +
				"- Ipotermia\n" +
				"- Vomito.";
		else if(alcool < 4.0f)
			return "- Allucinazioni\n" +
				"- Cessazione dei riflessi\n" +
				"- Incontinenza\n" +
				"- Vomito\n" +
				"- Coma con possibilità di morte per soffocamento da vomito.";
		else
			return "- Battito cardiaco rallentato\n" +
				"- Fame d’aria\n" +
				"- Coma\n" +
				"- Morte per arresto restiratorio";
	}
	
	
	/**
	 * Uses the same five bands as getEffetti, so the two texts always describe the same range.
	 */
	private String getSensazioni(float alcool)
	{
		if(alcool < 0.9f)
			return "- Cambiamenti dell’umore\n- Nausea\n- Sonnolenza\n- Stato di eccitazione emotiva";
		else if(alcool < 1.6f)
			return "- Alterazione dell’umore\n- Rabbia\n- Tristezza\n- Confusione mentale\n- Disorientamento";
		else if(alcool < 3.1f)
			return "- Stordimento\n- Aggressività\n- Stato depressivo\n- Apatia\n- Letargia";
		else if(alcool < 4.0f)
			return "- Stato d’incoscienza";
		else
			return "- Difficoltà di respiro\n- Sensazione di soffocamento\n- Sensazione di morire.";
	}
	
	

 // Handlers
	

	private View.OnClickListener mOnRipetiClick = new View.OnClickListener()
	{
		// One instance serves both repeat buttons, the ok one and the ko one.
		@Override
		public void onClick(View v)
		{
			if(mListener != null)
				mListener.onRipeti();
		}
	};
	

	private View.OnClickListener mOnTaxiClick = new View.OnClickListener()
	{
		// One instance serves both taxi buttons; like the others it does nothing while no listener
		// is set.
		@Override
		public void onClick(View v)
		{
			if(mListener != null)
				mListener.onTaxi();
		}
	};
}
