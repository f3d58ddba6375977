/*
 * Animates a view's layout width, height or both, moving linearly from start sizes to end sizes.
 * Each frame it writes the size into the layout params and asks for a new layout.
 */
package it.mozart.alcooltest.views.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {

    public enum Dimension {
        WIDTH,
        HEIGHT,
        BOTH;
    }

    private View view;
    private float startWidth;
    private float startHeight;
    private float endWidth;
    private float endHeight;
    private Dimension dimension;

    public ResizeAnimation(View view, int endW, int endH, Dimension dim) {
        // Start sizes come from the view's current measured size, which is 0 before the first
        // layout; note the order of the arguments passed on is startW, endW, startH, endH.
        this(view, view.getWidth(), endW, view.getHeight(), endH, dim);
    }

    public ResizeAnimation(View view, int startW, int endW, int startH, int endH, Dimension dim) {
        this.view = view;
        startWidth = startW;
        startHeight = startH;
        endWidth = endW;
        endHeight = endH;
        dimension = dim;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        switch (dimension) {
            case WIDTH:
                // Example: start 100, end 300, interpolatedTime 0.25 gives 100 + 200 × 0.25 = 150;
                // the int cast truncates fractions.
                view.getLayoutParams().width = (int) (startWidth + (endWidth - startWidth) * interpolatedTime);
                break;
            case HEIGHT:
                view.getLayoutParams().height = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
                break;
            case BOTH:
                view.getLayoutParams().width = (int) (startWidth + (endWidth - startWidth) * interpolatedTime);
                view.getLayoutParams().height = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
                break;
        }
        // Changing the params alone does not resize the view; requestLayout makes the new size
        // take effect this frame.
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the framework that the view's bounds change during the animation.
        return true;
    }
}
