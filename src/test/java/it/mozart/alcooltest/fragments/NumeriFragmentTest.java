package it.mozart.alcooltest.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.R;

import it.mozart.alcooltest.AppTestBase;
import it.mozart.alcooltest.utils.GfxHelper;
import it.mozart.alcooltest.views.NumeroView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class NumeriFragmentTest extends AppTestBase {

    private View root;

    @Test
    public void aTapRaisesTheNumberOverTheLayerWithItsPopupAndASecondTapCloses() {
        root = openTab(R.id.tab_btn_numeri, "NUMERI", 1);
        NumeroView num = (NumeroView) root.findViewById(R.id.num0_5);
        ViewGroup container = (ViewGroup) num.getParent();
        View popup = root.findViewById(R.id.popup_top);
        assertClosed(num);

        num.performClick();
        assertTrue(num.isSelected());
        assertEquals(activity.getResources().getColor(R.color.red), num.getCurrentTextColor());
        assertEquals(View.VISIBLE, layer().getVisibility());
        assertEquals(container.getChildCount() - 2, container.indexOfChild(layer()));
        assertEquals(container.getChildCount() - 1, container.indexOfChild(num));
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.popup_bottom).getVisibility());
        assertEquals(activity.getString(R.string.numero_0_5),
                ((TextView) popup.findViewById(R.id.popup_text)).getText().toString());
        assertEquals(R.drawable.numeri_pop_top_sx, background(popup));

        num.performClick();
        assertClosed(num);
    }

    /** At density 2 the popup overlaps the number by 10 dp = 20 px and passes its centre by 30 dp = 60 px. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void thePopupOpensBesideTheNumberTowardsTheMiddleWithTheQuadrantsBackground() {
        root = openTab(R.id.tab_btn_numeri, "NUMERI", 1);
        Object[][] cases = { // number, lower half, right half, background
            { R.id.num0_5, false, false, R.drawable.numeri_pop_top_sx },
            { R.id.num10, false, true, R.drawable.numeri_pop_top_dx },
            { R.id.num6, true, false, R.drawable.numeri_pop_bottom_sx },
            { R.id.num36, true, true, R.drawable.numeri_pop_bottom_dx },
        };
        for (Object[] c : cases) {
            View num = root.findViewById((Integer) c[0]);
            boolean lower = (Boolean) c[1];
            boolean right = (Boolean) c[2];
            num.performClick();
            idle(100);
            View popup = root.findViewById(lower ? R.id.popup_bottom : R.id.popup_top);
            assertEquals(View.VISIBLE, popup.getVisibility());
            assertEquals(c[3], background(popup));

            int[] at = new int[2];
            num.getLocationInWindow(at);
            int[] p = new int[2];
            popup.getLocationInWindow(p);
            int centerX = at[0] + num.getWidth() / 2;
            if (lower) {
                assertEquals(at[1] + 20, p[1] + popup.getHeight());
            } else {
                assertEquals(at[1] + num.getHeight() - 20, p[1]);
            }
            if (right) {
                assertEquals(centerX + 60, p[0] + popup.getWidth());
            } else {
                assertEquals(centerX - 60, p[0]);
            }
            num.performClick();
        }
    }

    @Test
    public void aTapOnTheLayerOrOnThePopupCloses() {
        root = openTab(R.id.tab_btn_numeri, "NUMERI", 1);
        NumeroView num = (NumeroView) root.findViewById(R.id.num36);
        num.performClick();
        layer().performClick();
        assertClosed(num);

        num.performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.popup_bottom).getVisibility());
        root.findViewById(R.id.popup_bottom).performClick();
        assertClosed(num);
    }

    @Test
    @Config(qualifiers = "tvdpi")
    public void dpToPixelRoundsToTheNearestPixelOnBothSidesOfZero() {
        // density 1.33125: 30 dp = 39.94 px
        assertEquals(40, GfxHelper.dpToPixel(30));
        assertEquals(-40, GfxHelper.dpToPixel(-30));
    }

    private View layer() {
        return root.findViewById(R.id.whiteLayer);
    }

    private void assertClosed(NumeroView num) {
        assertFalse(num.isSelected());
        assertEquals(activity.getResources().getColor(R.color.black), num.getCurrentTextColor());
        assertEquals(View.INVISIBLE, layer().getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.popup_top).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.popup_bottom).getVisibility());
    }

    private static int background(View popup) {
        ImageView bg = (ImageView) popup.findViewById(R.id.popup_bg);
        return shadowOf(bg.getDrawable()).getCreatedFromResId();
    }
}
