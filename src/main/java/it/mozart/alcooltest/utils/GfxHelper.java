/*
 * Static view helpers built on the platform's animation and layout APIs. They cover alpha fades
 * that leave a chosen final visibility, bounds on screen or relative to an ancestor, dp to pixel
 * conversion through the application context, and uniform scaling of one view to fit another.
 */
package it.mozart.alcooltest.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import it.mozart.alcooltest.App;

/**
 * View helpers: fades, positions, dp conversion and scaling.
 */
public class GfxHelper {

    private GfxHelper() {
        // Utility class - do not instantiate
    }

    /**
     * Shows the view at once and fades it in over ms, after delay ms.
     */
    public static void fadeIn(View view, int ms, int delay) {
        Animation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(ms);
        anim.setStartOffset(delay);
        // Visibility is set first, because an invisible or gone view would not draw the fade.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(anim);
    }

    /**
     * Fades the view out and leaves it GONE.
     */
    public static void fadeOut(View view, int ms, int delay) {
        fadeOut(view, ms, delay, View.GONE);
    }

    /**
     * Fades the view out; it keeps drawing until the fade ends, then takes the given visibility.
     */
    public static void fadeOut(final View view, int ms, int delay, final int visibility) {
        Animation anim = new AlphaAnimation(1f, 0f);
        anim.setDuration(ms);
        anim.setStartOffset(delay);
        // The animation leaves visibility untouched, and without fillAfter the alpha returns to
        // full when it ends. The listener therefore sets the final visibility at that moment.
        anim.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(visibility);
            }
        });
        view.startAnimation(anim);
    }

    /**
     * Takes the view out of its parent, if it has one.
     */
    public static void removeView(View view) {
        // The cast assumes that the parent, when there is one, is a ViewGroup.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    /**
     * The view's bounds in the coordinates of ancestor.
     */
    public static Rect getRelativePosition(View view, View ancestor) {
        Rect pos = getAbsolutePosition(view);
        Rect origin = getAbsolutePosition(ancestor);
        // A view at screen position (120, 300) inside an ancestor at (100, 200), for example,
        // gives left 20 and top 100; the size is unchanged.
        pos.offset(-origin.left, -origin.top);
        return pos;
    }

    /**
     * The view's bounds in screen coordinates.
     */
    public static Rect getAbsolutePosition(View view) {
        int[] loc = new int[2];
        // These are screen coordinates, so both views must be attached and laid out for a
        // meaningful result.
        view.getLocationOnScreen(loc);
        return new Rect(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight());
    }

    /**
     * Rounds to the nearest pixel, so -30 dp at density 2 gives -60 px.
     */
    public static int dpToPixel(int dp) {
        float density = App.getContext().getResources().getDisplayMetrics().density;
        // 10 dp at density 1.5 gives 15 px, and 3 dp gives 4.5, which rounds to 5.
        return Math.round(dp * density);
    }

    /**
     * Scales content uniformly, from its top left corner, so that it fits inside container.
     */
    public static void scaleContents(View content, View container) {
        // The smaller ratio wins, so both sides fit. Content of 200x100 in a 100x100 container
        // gives min(0.5, 1) = 0.5.
        float scale = Math.min(
                (float) container.getWidth() / content.getWidth(),
                (float) container.getHeight() / content.getHeight());
        // A pivot at 0,0 keeps the top left corner in place while the rest shrinks toward it.
        content.setPivotX(0);
        content.setPivotY(0);
        content.setScaleX(scale);
        content.setScaleY(scale);
    }
}
