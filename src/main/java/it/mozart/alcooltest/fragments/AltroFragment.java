/*
 * Shows a menu page and several subpages (taxi, credits, collaborations, 5x1000) inside one
 * ViewAnimator, where child 0 is the menu. Menu taps slide forward to a subpage and fade in the
 * back button; that button, the hardware back event and onGotoStart slide back to child 0 and fade
 * it out. The taxi page is backed by a TaxiController that is asked for numbers each time the page
 * opens. The collaborations page is a WebView that starts loading a remote page as soon as the
 * view is built, using an application cache.
 */
package it.mozart.alcooltest.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.facebook.android.R;

import it.mozart.alcooltest.App;
import it.mozart.alcooltest.controllers.TaxiController;
import it.mozart.alcooltest.services.ShareService;
import it.mozart.alcooltest.utils.GfxHelper;

public class AltroFragment
extends Fragment
implements IBackPressed
{
	/**
	 * Also used to tell an error on the main page apart from errors on its sub-resources.
	 */
	private static final String COLLABORAZIONI_URL = "http://203.0.113.10/mobile/drinktest/api/page.html";
	
	private View mNavMenu;
	private View mNavTaxi;
	private View mNavCredits;
	private View mNavCollab;
	private View mNav5x1000;
	private View mIndietro;
	/**
	 * Child 0 must be the menu: onBackPressed, onGotoStart and gotoMenu all treat index 0 as the
	 * start.
	 */
	private ViewAnimator mSwitcher;
	
	/**
	 * The "next" pair slides forward (enter from the right, leave to the left); the "prev" pair
	 * slides the opposite way.
	 */
	private Animation mAnimNextIn;
	private Animation mAnimNextOut;
	private Animation mAnimPrevIn;
	private Animation mAnimPrevOut;
	
	private TaxiController mTaxiController;
	
	
	
 // Fragment
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState)
	{
		View view = inflater.inflate(R.layout.altro, container, false);
		init(view);
		return view;
	}
	
	
 // IBackPressed
	
	@Override
	public boolean onBackPressed()
	{
		// On the menu, the event is not consumed, so the activity can handle back itself; on any
		// subpage it returns to the menu and consumes it.
		if(mSwitcher.getDisplayedChild() == 0)
		{
			return false;
		}
			else
		{
			gotoMenu();
			return true;
		}
	}


	@Override
	public void onGotoStart()
	{
		// Skips the transition when already on the menu, so no slide or fade plays for nothing.
		if(mSwitcher.getDisplayedChild() != 0)
			gotoMenu();
	}

	
	
 // Helpers
	
	
	private void init(View v)
	{
		mNavMenu = 	v.findViewById(R.id.menu);
		mNavTaxi =	v.findViewById(R.id.taxi);
		mNavCredits = v.findViewById(R.id.credits);
		mNavCollab = v.findViewById(R.id.collaborazioni);
		mNav5x1000 = v.findViewById(R.id.c5x1000);
		mIndietro =	v.findViewById(R.id.indietro);
		mSwitcher =	(ViewAnimator) v.findViewById(R.id.switcher);
		
		
		// INVISIBLE rather than GONE keeps the button's space in the layout while the menu is
		// shown.
		mIndietro.setVisibility(View.INVISIBLE);
		mIndietro.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				gotoMenu();
			}
		});
		
		mAnimNextIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
		mAnimNextOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
		mAnimPrevIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
		mAnimPrevOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
		
		
		// Layouts initialization
		mSwitcher.setAnimateFirstView(true);
		// The taxi listener set here reads mTaxiController, which setupTaxi assigns next; this
		// works because taps can only arrive after init returns.
		setupMenu();
		setupTaxi();
		setupCollab();

		ShareService.getInstance().setupSocialButtons(v);
	}
	
	
 // Setups
	
	
	private void setupMenu()
	{
		mNavMenu.findViewById(R.id.menu_taxi).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The page switch comes first; numbers are then requested every time the taxi page
				// is opened.
				gotoView(mNavTaxi);
				mTaxiController.requestTaxiNumbers();
			}
		});
		
		mNavMenu.findViewById(R.id.menu_credits).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				gotoView(mNavCredits);
			}
		});
		
		mNavMenu.findViewById(R.id.menu_collaborazioni).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				gotoView(mNavCollab);
			}
		});
		
		mNavMenu.findViewById(R.id.menu_5x1000).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				gotoView(mNav5x1000);
			}
		});
	}
	

	private void setupTaxi()
	{
		TaxiController.TaxiViews views = new TaxiController.TaxiViews();
		views.count = (TextView) mNavTaxi.findViewById(R.id.count);
		views.frecciaDx = mNavTaxi.findViewById(R.id.frecciaDx);  
		views.frecciaSx = mNavTaxi.findViewById(R.id.frecciaSx);
		views.loading = mNavTaxi.findViewById(R.id.loading);
		views.numeri = mNavTaxi.findViewById(R.id.numeri);
		views.pager = (ViewPager) mNavTaxi.findViewById(R.id.pager);
		views.provincia = (TextView) mNavTaxi.findViewById(R.id.provincia);
		views.title = (TextView) mNavTaxi.findViewById(R.id.title); 
		views.chiama = mNavTaxi.findViewById(R.id.chiama);
		
		// A new controller is built each time the view is created.
		mTaxiController = new TaxiController(getActivity(), views);
	}
	

	private void setupCollab()
	{
		WebView webCollab = (WebView) mNavCollab.findViewById(R.id.collab_webview);
		webCollab.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) 
			{
			    // When the app cache fills up, the quota is set to twice the space needed: a
			    // request for 10 MB grants 20 MB.
			    quotaUpdater.updateQuota(requiredStorage * 2);
			}	
		});
		webCollab.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				// Only a failure of the main page clears the view to a blank document; errors on
				// other resources of that page leave it as it is.
				if(COLLABORAZIONI_URL.equals(failingUrl))
				{
					view.loadData("", "text/html", "UTF-8");
				}
			}
		});
		
		
		// Cache files are kept in the app's cache directory.
		String databasePath = App.getContext().getCacheDir().getAbsolutePath();
		webCollab.getSettings().setDomStorageEnabled(true);
		// Starting size limit of the app cache, before any quota raise above.
		webCollab.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);// 8 MByte
		webCollab.getSettings().setAppCachePath(databasePath);
		webCollab.getSettings().setAllowFileAccess(true);
		webCollab.getSettings().setAppCacheEnabled(true);
		// LOAD_DEFAULT uses cached content while it is valid and goes to the network otherwise.
		webCollab.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webCollab.loadUrl(COLLABORAZIONI_URL);
	}

	
	private void gotoView(View v)
	{
		GfxHelper.fadeIn(mIndietro, 400, 0);
		mSwitcher.setInAnimation(mAnimNextIn);
		mSwitcher.setOutAnimation(mAnimNextOut);
		// v must be a direct child of the switcher for indexOfChild to find it.
		mSwitcher.setDisplayedChild(mSwitcher.indexOfChild(v));
	}
	
	
	private void gotoMenu()
	{
		// The button ends up INVISIBLE, matching its state at init.
		GfxHelper.fadeOut(mIndietro, 400, 0, View.INVISIBLE);
		mSwitcher.setInAnimation(mAnimPrevIn);
		mSwitcher.setOutAnimation(mAnimPrevOut);
		mSwitcher.setDisplayedChild(0);
	}


}
