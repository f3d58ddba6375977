/*
 * A FrameLayout that inflates the given layout into itself and stays GONE until show() is called.
 * The layout must contain views with the ids layer and content. show() makes the frame visible and
 * zooms only the content in. hide() fades the whole frame out and sets it GONE once the fade ends.
 * A click on the layer counts as a cancel: it hides the popup unless hide-on-cancel is off, then
 * tells the listener.
 */
package it.mozart.alcooltest.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.facebook.android.R;

import it.mozart.alcooltest.utils.SimpleAnimationListener;

public class Popup extends FrameLayout {

    public interface IListener  {
        void onShowCompleted(Popup pop);
        void onHideCompleted(Popup pop);
        void onCancel(Popup pop);
    }

    /**
     * No-op listener, so callers override only the callbacks they need; being an inner class, it
     * is created through a Popup instance.
     */
    public class SimpleListener implements IListener {
        @Override
        public void onShowCompleted(Popup pop) {
        }

        @Override
        public void onHideCompleted(Popup pop) {
        }

        @Override
        public void onCancel(Popup pop) {
        }
    }

    protected View mContent;
    protected View mLayer;
    private IListener mListener;
    /**
     * When true, a layer click hides the popup before onCancel is reported; init sets it to true.
     */
    private boolean mHideOnCancel;

    public Popup(Context context, int layout) {
        super(context);
        init(layout);
    }

    public void setListener(IListener listener) {
        mListener = listener;
    }

    public void show() {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.popup_zoom_in);
        anim.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation a) {
                if (mListener != null)
                    mListener.onShowCompleted(Popup.this);
            }
        });
        // Visibility is set before the animation starts, so the zoom is drawn from its first
        // frame.
        setVisibility(VISIBLE);
        mContent.startAnimation(anim);
    }

    public void hide() {
        Animation anim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        anim.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation a) {
                // GONE is applied only after the fade ends, so the frame stays drawn while fading,
                // and onHideCompleted runs after it is gone.
                setVisibility(GONE);
                if (mListener != null)
                    mListener.onHideCompleted(Popup.this);
            }
        });
        startAnimation(anim);
    }

    public void setHideOnCancel(boolean hideOnCancel) {
        mHideOnCancel = hideOnCancel;
    }

    public boolean getHideOnCancel() {
        return mHideOnCancel;
    }

    private void init(int layout) {
        // With attachToRoot true, the inflated views become children of this frame, so the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(layout, this, true);
        setVisibility(GONE);
        mLayer = findViewById(R.id.layer);
        mContent = findViewById(R.id.content);
        mHideOnCancel = true;
        mLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mHideOnCancel) //default behavior
                    hide();
                if (mListener != null)
                    mListener.onCancel(Popup.this);
            }
        });
        // The hook runs last, so subclasses can already use mContent, mLayer and the click
        // handler.
        onInit();
    }

    protected void onInit() {

    }
}
