/*
 * Runs the test as a four-step wizard inside one ViewAnimator: form, drinks, result, taxi.
 * initView builds a controller for each step from that step's views and registers a listener on
 * it. The listeners drive navigation through goNext and goPrev. Those two methods move the
 * switcher by one child and keep mCurrStep and mCurrController in step, so steps map to switcher
 * children by position. When the drinks step asks to calculate, the form values and chosen drinks
 * are passed to AlcoolCalculator and the result is handed to the result controller before
 * advancing.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.facebook.android.R;

import it.mozart.alcooltest.controllers.BaseTestController;
import it.mozart.alcooltest.controllers.TaxiController;
import it.mozart.alcooltest.controllers.TestBevandeController;
import it.mozart.alcooltest.controllers.TestFormController;
import it.mozart.alcooltest.controllers.TestResultController;
import it.mozart.alcooltest.services.AlcoolCalculator;
import it.mozart.alcooltest.services.ShareService;
import it.mozart.alcooltest.utils.GfxHelper;
import it.mozart.alcooltest.views.BevandaDrag;
import it.mozart.alcooltest.views.BevandaPopup;
import it.mozart.alcooltest.views.HorizontalScrollViewExt;
import it.mozart.alcooltest.views.ObservableScrollView;

public class TestFragment extends Fragment implements IBackPressed{

    /**
     * Declared in flow order; goNext walks FORM→DRINKS→RESULT→TAXI and goPrev walks back.
     */
    public enum Step {
        FORM,
        DRINKS,
        RESULT,
        TAXI
    }

    /**
     * After onCreateView this is the detached content view, not the inflated root, and every
     * lookup in initView searches it.
     */
    private View mContent;
    private ViewAnimator mSwitcher;
    private View mIndietro;
    private View mFacebook;
    private View mTwitter;

    private TestFormController mTestFormController;
    private TestBevandeController mTestBevandeController;
    private TestResultController mTestResultController;
    private TaxiController mTaxiController;

    private Animation mAnimNextIn;
    private Animation mAnimNextOut;
    private Animation mAnimPrevIn;
    private Animation mAnimPrevOut;

    private Step mCurrStep;
    private BaseTestController mCurrController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mContent = inflater.inflate(R.layout.test, container, false);
        // Only the R.id.content subtree is kept; the rest of the inflated layout is discarded.
        mContent = mContent.findViewById(R.id.content);

        // stacco il contenuto dal layout padre
        ViewGroup parent = (ViewGroup) mContent.getParent();
        // A view with a parent cannot be returned for the fragment to attach elsewhere; Android
        // would throw an IllegalStateException.
        parent.removeView(mContent);

        initView();
        return mContent;
    }

    /**
     * The "previous" animations are set before switching so the slide goes the opposite way to
     * goNext. From FORM nothing moves, and only the animations change.
     */
    public void goPrev(){
        mSwitcher.setInAnimation(mAnimPrevIn);
        mSwitcher.setOutAnimation(mAnimPrevOut);

        if (mCurrStep == Step.DRINKS){
            mCurrStep = Step.FORM;
            mCurrController = mTestFormController;
            // Only the step back to the form hides the back button, because the form is the one
            // step that has no "back".
            mSwitcher.showPrevious();

            // nascondi indietro
            GfxHelper.fadeOut(mIndietro, 400, 0, View.INVISIBLE);

        }else if (mCurrStep == Step.RESULT){
            mCurrStep = Step.DRINKS;
            mCurrController = mTestBevandeController;
            mSwitcher.showPrevious();

        }else if (mCurrStep == Step.TAXI){
            mCurrStep = Step.RESULT;
            mCurrController = mTestResultController;
            mSwitcher.showPrevious();
        }
    }

    /**
     * From TAXI there is no next step, so only the animations are changed.
     */
    public void goNext(){
        mSwitcher.setInAnimation(mAnimNextIn);
        mSwitcher.setOutAnimation(mAnimNextOut);

        if (mCurrStep == Step.FORM){
            mCurrStep = Step.DRINKS;
            mCurrController = mTestBevandeController;
            mSwitcher.showNext();

            // mostra indietro
            GfxHelper.fadeIn(mIndietro, 400, 0);

        }else if (mCurrStep == Step.DRINKS){
            mCurrStep = Step.RESULT;
            mCurrController = mTestResultController;
            mSwitcher.showNext();

        }else if (mCurrStep == Step.RESULT){
            mCurrStep = Step.TAXI;
            mCurrController = mTaxiController;
            mSwitcher.showNext();
        }
    }

    /**
     * On the form step, false is returned so the host handles the back press. On any later step
     * the press goes to the current controller and is reported as consumed.
     */
    @Override
    public boolean onBackPressed()
    {
        boolean handled = false;

        if (mCurrController != null && mCurrController != mTestFormController){
            mCurrController.onIndietroClicked();
            handled = true;
        }

        return handled;
    }

    /**
     * Each goPrev from a later step moves back exactly one step, so this runs at most three times,
     * and not at all when already on FORM.
     */
    @Override
    public void onGotoStart()
    {
        while (mCurrStep != Step.FORM){
            goPrev();
        }
    }

    /**
     * Finds every step's views under mContent and wraps them in a controller. It then loads the
     * slide animations and starts the wizard on the form step.
     */
    private void initView(){
        mSwitcher         = (ViewAnimator) mContent.findViewById(R.id.switcher);
        mIndietro         = mContent.findViewById(R.id.indietro);

        /////////////////////////
        // Form
        TestFormController.TestFormViews testFormViews = new TestFormController.TestFormViews();
        testFormViews.popupsRoot            = (ViewGroup) mContent.findViewById(R.id.test_form);
        testFormViews.uomo                  = (RadioButton) mContent.findViewById(R.id.test_uomo);
        testFormViews.donna                 = (RadioButton) mContent.findViewById(R.id.test_donna);
        testFormViews.pesoLabel             = (TextView) mContent.findViewById(R.id.peso_label);
        testFormViews.pesoLinee             = mContent.findViewById(R.id.peso_linee);
        testFormViews.pesoHandle            = mContent.findViewById(R.id.peso_handle);
        testFormViews.pesoKg                = (TextView) mContent.findViewById(R.id.pesokg);
        testFormViews.stomacoLabel          = (TextView) mContent.findViewById(R.id.stomaco_label);
        testFormViews.stomacoPienoLabel     = (TextView) mContent.findViewById(R.id.stomaco_pieno_label);
        testFormViews.stomacoPienoBtn       = (RadioButton) mContent.findViewById(R.id.stomaco_pieno_btn);
        testFormViews.stomacoVuotoLabel     = (TextView) mContent.findViewById(R.id.stomaco_vuoto_label);
        testFormViews.stomacoVuotoBtn       = (RadioButton) mContent.findViewById(R.id.stomaco_vuoto_btn);
        testFormViews.avanti                = (ImageButton) mContent.findViewById(R.id.avanti);
        testFormViews.title                 = (TextView) mContent.findViewById(R.id.title);
        mTestFormController = new TestFormController(getActivity(), testFormViews);
        // The listener fields are initialised when the fragment is constructed, before
        // onCreateView runs, so they are non-null when registered here.
        mTestFormController.setListener(mTestFormListener);

        /////////////////////////
        // Bevande
        TestBevandeController.TestBevandeViews bevandeViews = new TestBevandeController.TestBevandeViews();
        bevandeViews.calcola            = (ImageButton) mContent.findViewById(R.id.calcola);
        bevandeViews.title              = (TextView) mContent.findViewById(R.id.title_bevande);
        bevandeViews.trascinaqui        = (TextView) mContent.findViewById(R.id.trascinaqui);
        bevandeViews.scrollDrop         = (HorizontalScrollViewExt) mContent.findViewById(R.id.scrollerDrop);
        bevandeViews.drop               = (LinearLayout) mContent.findViewById(R.id.drop);
        bevandeViews.popup              = (BevandaPopup) mContent.findViewById(R.id.bevanda_popup);
        bevandeViews.popupsRoot         = (ViewGroup) mContent.findViewById(R.id.test_bevande);
        bevandeViews.pincontainer       = (RelativeLayout) mContent.findViewById(R.id.test_bevande_content);
        bevandeViews.bevVino            = (BevandaDrag) mContent.findViewById(R.id.vino);
        bevandeViews.bevSpumante        = (BevandaDrag) mContent.findViewById(R.id.spumante);
        bevandeViews.bevBirra           = (BevandaDrag) mContent.findViewById(R.id.birra);
        bevandeViews.bevDigestivo       = (BevandaDrag) mContent.findViewById(R.id.digestivo);
        bevandeViews.bevSuperalcolico   = (BevandaDrag) mContent.findViewById(R.id.superalcolico);
        bevandeViews.bevVinoliquoroso   = (BevandaDrag) mContent.findViewById(R.id.vinoliquoroso);
        bevandeViews.bevReadytodrink    = (BevandaDrag) mContent.findViewById(R.id.readytodrink);
        bevandeViews.layerDelete        = mContent.findViewById(R.id.layer_delete);
        bevandeViews.frecciaSx          = mContent.findViewById(R.id.frecciaSx);
        bevandeViews.frecciaDx          = mContent.findViewById(R.id.frecciaDx);
        mTestBevandeController = new TestBevandeController(getActivity(), bevandeViews);
        mTestBevandeController.setListener(mTestBevandeListener);

        /////////////////////////
        // Risultato
        TestResultController.TestResultViews resultViews = new TestResultController.TestResultViews();
        resultViews.content        = mContent.findViewById(R.id.test_result_content);
        resultViews.title          = (TextView) mContent.findViewById(R.id.result_title);
        resultViews.alcool         = (TextView) mContent.findViewById(R.id.result_alcool);
        resultViews.ok             = mContent.findViewById(R.id.result_ok);
        resultViews.ko             = (ObservableScrollView) mContent.findViewById(R.id.results_ko);
        resultViews.okTaxi         = mContent.findViewById(R.id.result_ok_taxi);
        resultViews.okRipeti       = mContent.findViewById(R.id.result_ok_ripeti);
        resultViews.koTaxi         = mContent.findViewById(R.id.results_ko_taxi);
        resultViews.koRipeti       = mContent.findViewById(R.id.results_ko_ripeti);
        resultViews.sensazioni     = (TextView) mContent.findViewById(R.id.results_sensazioni);
        resultViews.effetti        = (TextView) mContent.findViewById(R.id.results_effetti);
        resultViews.koTitle        = (TextView) mContent.findViewById(R.id.results_ko_title);
        resultViews.effettiTitle   = (TextView) mContent.findViewById(R.id.results_effetti_title);
        resultViews.sensazioniTitle= (TextView) mContent.findViewById(R.id.results_sensazioni_title);
        resultViews.scorri         = mContent.findViewById(R.id.results_scorri);
        mTestResultController = new TestResultController(getActivity(), resultViews);
        mTestResultController.setListener(mTestResultListener);

        /////////////////////////
        // Taxi
        View taxiRoot = mContent.findViewById(R.id.test_taxi);
        // Taxi views are looked up under taxiRoot because ids such as title, frecciaSx and
        // frecciaDx also exist in other steps. Searching mContent could return those other views
        // instead.
        TaxiController.TaxiViews taxiViews = new TaxiController.TaxiViews();
        taxiViews.count         = (TextView) taxiRoot.findViewById(R.id.count);
        taxiViews.frecciaDx     = taxiRoot.findViewById(R.id.frecciaDx);
        taxiViews.frecciaSx     = taxiRoot.findViewById(R.id.frecciaSx);
        taxiViews.loading       = taxiRoot.findViewById(R.id.loading);
        taxiViews.numeri        = taxiRoot.findViewById(R.id.numeri);
        taxiViews.pager         = (ViewPager) taxiRoot.findViewById(R.id.pager);
        taxiViews.provincia     = (TextView) taxiRoot.findViewById(R.id.provincia);
        taxiViews.title         = (TextView) taxiRoot.findViewById(R.id.title);
        taxiViews.chiama        = taxiRoot.findViewById(R.id.chiama);
        mTaxiController = new TaxiController(getActivity(), taxiViews);
        mTaxiController.setListener(mTaxiListener);

        /////////////////////////
        // Varie ed eventuali
        mAnimNextIn  = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
        mAnimNextOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
        mAnimPrevIn  = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
        mAnimPrevOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);

        // The first child also plays the in-animation when it is first shown.
        mSwitcher.setAnimateFirstView(true);
        mSwitcher.setInAnimation(mAnimNextIn);
        mSwitcher.setOutAnimation(mAnimNextOut);

        // Hidden at start because the form step has no back navigation; goNext fades it in.
        mIndietro.setVisibility(View.INVISIBLE);
        mIndietro.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The button delegates to the current step's controller, so each step decides what
                // "back" means for it.
                if (mCurrController != null){
                    mCurrController.onIndietroClicked();
                }
            }
        });

        // Must match the switcher's first child, or step tracking and the displayed view drift
        // apart.
        mCurrStep = Step.FORM;
        mCurrController = mTestFormController;

        // setup social buttons
        ShareService.getInstance().setupSocialButtons(mContent);
    }

    private TestFormController.IListener mTestFormListener = new TestFormController.IListener() {
        @Override
        public void onAvanti() {
            TestFragment.this.goNext();
        }
    };

    private TestBevandeController.IListener mTestBevandeListener = new TestBevandeController.IListener() {
        @Override
        public void onIndietro() {
            TestFragment.this.goPrev();
        }

        @Override
        public void onCalcola() {
            // The form is read at the moment of calculation, so values changed after going back to
            // the form are picked up.
            TestFormController.FormValues form = TestFragment.this.mTestFormController.getForm();
            float alcool = AlcoolCalculator.getInstance().getAlcolemia(
                    TestFragment.this.mTestBevandeController.getSelectedBevande(),
                    form.sex,
                    form.stomaco,
                    form.pesoStep
            );

            // The result is set before goNext, so the result screen is already filled when it
            // slides in.
            TestFragment.this.mTestResultController.showResult(alcool);
            TestFragment.this.goNext();
        }
    };

    private TestResultController.IListener mTestResultListener = new TestResultController.IListener() {
        @Override
        public void onTaxi() {
            TestFragment.this.goNext();
            // Navigation happens first; the numbers are then requested for the taxi screen already
            // on display.
            mTaxiController.requestTaxiNumbers();
        }

        @Override
        public void onIndietro() {
            TestFragment.this.goPrev();
        }

        @Override
        public void onRipeti() {
            // Both controllers are cleared before moving. The two goPrev calls then go
            // RESULT→DRINKS→FORM, and the second one fades out the back button.
            TestFragment.this.mTestFormController.clearForm();
            TestFragment.this.mTestBevandeController.clearSelectedBevande();
            TestFragment.this.goPrev();
            TestFragment.this.goPrev();
        }
    };

    private TaxiController.IListener mTaxiListener = new TaxiController.IListener() {
        @Override
        public void onIndietro() {
            TestFragment.this.goPrev();
        }
    };
}
