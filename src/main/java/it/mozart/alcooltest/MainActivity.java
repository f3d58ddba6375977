/*
 * Runs the main screen: five radio-button tabs along a bar, each of which shows its own fragment
 * in one container. A fragment is created the first time its tab is picked; after that, tab
 * changes hide and show fragments instead of replacing them. Every tab touch goes through a
 * GestureDetector. A single tap selects the tab, and a double tap on the current tab asks its
 * fragment to go back to its start. On a fresh start, a disclaimer overlay appears, and its OK
 * button stays disabled until the text has been scrolled to the bottom. The current tab is saved
 * by name and restored when the activity is recreated.
 */
package it.mozart.alcooltest;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.facebook.android.R;
import com.flurry.android.FlurryAgent;

import it.mozart.alcooltest.fragments.AltroFragment;
import it.mozart.alcooltest.fragments.ConsigliFragment;
import it.mozart.alcooltest.fragments.DefaultFragment;
import it.mozart.alcooltest.fragments.IBackPressed;
import it.mozart.alcooltest.fragments.LeggeFragment;
import it.mozart.alcooltest.fragments.NumeriFragment;
import it.mozart.alcooltest.fragments.TestFragment;
import it.mozart.alcooltest.utils.SimpleAnimationListener;
import it.mozart.alcooltest.views.ObservableScrollView;

import java.util.HashMap;

public class MainActivity extends FragmentActivity {
    
    /**
     * The declaration order matters: restoreState indexes its array of tab buttons by ordinal, so
     * that array must list the buttons in this same order.
     */
    enum TAB {
        TEST,
        CONSIGLI,
        NUMERI,
        LEGGE,
        ALTRO
    }
    
    /**
     * Bundle key under which the current tab's enum name is stored; restoreState reads it back
     * with TAB.valueOf.
     */
    private static final String STATE_CURR_TAB = "currTab";
    
    /**
     * Null until the first onTabClicked, so that first call always passes the mCurrTab != tab
     * check.
     */
    private TAB mCurrTab;
    private RadioButton mTabTest;
    private RadioButton mTabConsigli;
    private RadioButton mTabNumeri;
    private RadioButton mTabLegge;
    private RadioButton mTabAltro;
    private CompoundButton mCurrTabView;
    private Fragment mCurrFragment;
    /**
     * Filled lazily by onTabClicked, or from the fragment manager by restoreState; each fragment
     * in it is added under the tag tab.name().
     */
    private HashMap<TAB, Fragment> mTabToFragment = new HashMap<TAB, Fragment>();
    
    private View mLayer;
    private View mDisclaimer;
    private DisclaimerController mDisclaimerController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        init();
        
        // Only a fresh start shows the disclaimer and selects TEST; after recreation the
        // disclaimer is not shown again.
        if (savedInstanceState == null) {
            setup();
        } else {
            restoreState(savedInstanceState);
        }
    }
    
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }
    
    @Override
    public void onBackPressed() {
        // The current fragment gets the first chance and consumes the press by returning true;
        // with no fragment, a fragment that is not IBackPressed, or a false result, the default
        // back handling runs.
        if (mCurrFragment == null ||
            !(mCurrFragment instanceof IBackPressed) ||
            !((IBackPressed) mCurrFragment).onBackPressed()) {
            
            super.onBackPressed();
        }
    }
    
    @Override
    protected void onStart(){
        super.onStart();
        // The analytics session is opened in onStart and closed in onStop, so it spans each period
        // the activity is visible.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
    @Override
    protected void onStop(){
       super.onStop();
       FlurryAgent.onEndSession(this);
    }
    
    private void init() {
        mTabTest     = (RadioButton) findViewById(R.id.tab_btn_test);
        mTabConsigli = (RadioButton) findViewById(R.id.tab_btn_consigli);
        mTabNumeri   = (RadioButton) findViewById(R.id.tab_btn_numeri);
        mTabLegge    = (RadioButton) findViewById(R.id.tab_btn_legge);
        mTabAltro    = (RadioButton) findViewById(R.id.tab_btn_altro);
        
        // These listeners consume every touch on the tab, so the radio button never checks itself;
        // onTabClicked sets the checked state instead.
        enableTouchOnTab(mTabTest);
        enableTouchOnTab(mTabConsigli);
        enableTouchOnTab(mTabNumeri);
        enableTouchOnTab(mTabLegge);
        enableTouchOnTab(mTabAltro);
        
        mLayer = findViewById(R.id.layer);
        mDisclaimer = findViewById(R.id.disclaimer);
        
        // init only wires the overlay's views and listeners; the overlay appears when setup calls
        // show.
        mDisclaimerController = new DisclaimerController();
        mDisclaimerController.init(mLayer, mDisclaimer);
    }
    
    private void setup() {
        mTabTest.setChecked(true);
        mDisclaimerController.show();
        onTabClicked(TAB.TEST, mTabTest);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Relies on mCurrTab being set, which setup or restoreState does during onCreate.
        outState.putString(STATE_CURR_TAB, mCurrTab.name());
    }
    
    /**
     * Takes back the fragments that the fragment manager restored, each under its tab's name, and
     * shows the tab that was current.
     */
    private void restoreState(Bundle state) {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        for (TAB tab : TAB.values()) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tab.name());
            if (fragment != null) {
                mTabToFragment.put(tab, fragment);
                // Every restored fragment is hidden here; the onTabClicked call below then shows
                // only the saved tab's fragment, and because mCurrTab and mCurrFragment are still
                // null it hides nothing more.
                trans.hide(fragment);
            }
        }
        trans.commit();
        
        // Ordered like the TAB constants, so for example LEGGE with ordinal 3 picks mTabLegge.
        CompoundButton[] tabViews = { mTabTest, mTabConsigli, mTabNumeri, mTabLegge, mTabAltro };
        TAB tab = TAB.valueOf(state.getString(STATE_CURR_TAB));
        onTabClicked(tab, tabViews[tab.ordinal()]);
    }
    
    private void onTabClicked(TAB tab, CompoundButton tabView) {
        // Selecting the tab that is already current does nothing.
        if (mCurrTab != tab) {
            FragmentManager man = getSupportFragmentManager();
            FragmentTransaction trans = man.beginTransaction();
            
            // Hide the previous fragment
            if (mCurrFragment != null) {
                trans.hide(mCurrFragment);
            }
            
            Fragment fragment = mTabToFragment.get(tab);
            
            // Create the fragment the first time its tab is selected, otherwise show it again
            if (fragment == null) {
                fragment = createFragmentByTab(tab);
                mTabToFragment.put(tab, fragment);
                // The tag tab.name() is what restoreState uses to find this fragment again after
                // recreation.
                trans.add(R.id.container, fragment, tab.name());
            } else {
                trans.show(fragment);
            }
            
            trans.commit();
            // Runs the transaction at once instead of later, so the fragment is already attached
            // when the fields below are updated.
            man.executePendingTransactions();
        
            mCurrTab = tab;
            mCurrTabView = tabView;
            mCurrFragment = fragment;
            // Needed because the touch listener stops the button from checking itself.
            mCurrTabView.setChecked(true);
        }
    }

    /**
     * The five enum values each have a case, so the default branch is not reached for any of them.
     */
    private Fragment createFragmentByTab(TAB tab) {
        Fragment fragment = null;
        switch (tab) {
        case TEST:
            fragment = new TestFragment();
            break;
        case CONSIGLI:
            fragment = new ConsigliFragment();
            break;
        case NUMERI:
            fragment = new NumeriFragment();
            break;
        case LEGGE:
            fragment = new LeggeFragment();
            break;
        case ALTRO:
            fragment = new AltroFragment();
            break;
        default:
            fragment = new DefaultFragment();
            break;
        }
        return fragment;
    }
    
    private void enableTouchOnTab(final CompoundButton tab) {
        // A double tap first produces onSingleTapUp for its first tap, which selects the tab;
        // onDoubleTap then sees that tab as current, so double-tapping another tab both switches
        // to it and sends it to its start.
        final GestureDetector gesture = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // Matches the captured view against the five tab fields to find its TAB; a
                        // view that matches none is ignored but still reported as handled.
                        TAB nuovaTab = null;
                        if (tab.equals(mTabTest)) {
                            nuovaTab = TAB.TEST;
                        } else if (tab.equals(mTabConsigli)) {
                            nuovaTab = TAB.CONSIGLI;
                        } else if (tab.equals(mTabNumeri)) {
                            nuovaTab = TAB.NUMERI;
                        } else if (tab.equals(mTabLegge)) {
                            nuovaTab = TAB.LEGGE;
                        } else if (tab.equals(mTabAltro)) {
                            nuovaTab = TAB.ALTRO;
                        } else {
                            return true;
                        }
                        
                        onTabClicked(nuovaTab, tab);
                        return true;
                    }
                    
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        onDoubleTapOnTab(tab);
                        
                        Log.d("app", "double tap on tab");
                        
                        return true;
                    }
                });
        
        tab.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every event, which keeps the RadioButton's own click
                // handling from running.
                gesture.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Acts only when the double-tapped view is the current tab and its fragment implements
     * IBackPressed.
     */
    private void onDoubleTapOnTab(View tab) {
        if (tab.equals(mCurrTabView) &&
            mCurrFragment != null &&
            mCurrFragment instanceof IBackPressed) {
            
                // if it's the current tab then notify fragment
                ((IBackPressed) mCurrFragment).onGotoStart();
        }
    }
    
    /**
     * Controls the disclaimer overlay made of a dimming layer and a scrollable panel; init must be
     * called before show or hide.
     */
    private class DisclaimerController {
        
        private ObservableScrollView mScroll;
        private ImageButton mOk;
        private View mRoot;
        private View mLayer;
        private View mBanner;
        
        public void init(View layer, View root) {
            mLayer = layer;
            mRoot = root;
            mOk = (ImageButton) root.findViewById(R.id.ok);
            mScroll = (ObservableScrollView) root.findViewById(R.id.disclaimerScroll);
            mBanner = root.findViewById(R.id.banner_leggi);
            
            mScroll.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
                @Override
                public void onScrollChanged(ObservableScrollView scrollView,
                        int x, int y, int oldx, int oldy) {
                    
                    // Scroll offset at which the bottom of the content is visible: content 1200 px
                    // tall in an 800 px viewport gives maxY 400, so reaching y 400 unlocks OK.
                    int maxY = scrollView.getChildAt(0).getHeight()
                            - scrollView.getHeight();
                    
                    if (y >= maxY) {
                        onDisclaimerScrolled();
                    }
                }
            });
            
            // OK stays disabled until onDisclaimerScrolled runs.
            mOk.setEnabled(false);
            mOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
            
        }
        
        public void show() {
            mLayer.setVisibility(View.VISIBLE);
            // Makes the layer visible and zooms the panel in.
            mRoot.startAnimation(AnimationUtils.loadAnimation(mRoot.getContext(), R.anim.popup_zoom_in));
        }
        
        public void hide() {
            Animation fadeOut = AnimationUtils.loadAnimation(
                    mRoot.getContext(), android.R.anim.fade_out);
            // When the fade ends, both views are set to GONE so that they stay hidden and stop
            // covering the tabs.
            fadeOut.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mLayer.setVisibility(View.GONE);
                    mRoot.setVisibility(View.GONE);
                }
            });
            mLayer.startAnimation(fadeOut);
            mRoot.startAnimation(fadeOut);
        }
        
        private void onDisclaimerScrolled() {
            // INVISIBLE rather than GONE keeps the banner's space, so the layout does not shift.
            mBanner.setVisibility(View.INVISIBLE);
            mOk.setEnabled(true);
        }
    }
}
