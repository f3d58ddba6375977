/*
 * Checks how TestActivity fits its content when the window gets focus. Before focus the content
 * keeps scale 1. After focus both axes share one factor, each scaled side stays within the
 * container with half a pixel allowed for rounding, and at least one side matches the container to
 * within a pixel.
 */
package it.mozart.alcooltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.facebook.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void theContentIsScaledToFitItsContainerWhenTheWindowGetsFocus() {
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        View content = controller.get().findViewById(R.id.content);
        View container = controller.get().findViewById(R.id.container);
        assertEquals(1f, content.getScaleX(), 0f);

        // The scale was asserted to be 1 just before, so this focus event is what starts the fit.
        controller.windowFocusChanged(true);
        float scale = content.getScaleX();
        assertEquals(scale, content.getScaleY(), 0f);
        assertTrue(content.getWidth() * scale <= container.getWidth() + 0.5f);
        assertTrue(content.getHeight() * scale <= container.getHeight() + 0.5f);
        assertTrue("one side fills the container",
                Math.abs(content.getWidth() * scale - container.getWidth()) < 1
                || Math.abs(content.getHeight() * scale - container.getHeight()) < 1);
    }
}
