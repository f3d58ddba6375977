package it.mozart.alcooltest.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.android.R;

import it.mozart.alcooltest.AppTestBase;
import it.mozart.alcooltest.views.ConsigliRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ConsigliFragmentTest extends AppTestBase {

    @Test
    public void tenTipsATapOpensOneAndClosesTheOpenOneASecondTapClosesIt() {
        ViewGroup content = (ViewGroup) openTab(R.id.tab_btn_consigli, "CONSIGLI", 1)
                .findViewById(R.id.scrollContent);
        // ten rows with a separator between each two
        assertEquals(19, content.getChildCount());
        for (int i = 0; i < 19; i++) {
            assertEquals(i % 2 == 0, content.getChildAt(i) instanceof ConsigliRow);
        }
        ConsigliRow first = (ConsigliRow) content.getChildAt(0);
        ConsigliRow last = (ConsigliRow) content.getChildAt(18);
        assertEquals(activity.getString(R.string.consiglio_abuso_title), title(first).getText().toString());
        assertEquals(activity.getString(R.string.consiglio_acqua_desc), desc(last).getText().toString());

        first.performClick();
        assertOpen(first, true);
        idle(1000);
        last.performClick();
        assertOpen(last, true);
        idle(1000);
        assertOpen(first, false);

        last.performClick();
        idle(1000);
        assertOpen(last, false);
    }

    /** Real text measuring (native graphics) makes the description wrap as on a device. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRowAnimatesFromItsHeightToItsContentsAndHidesItsTextOnlyAtTheEnd() {
        ViewGroup content = (ViewGroup) openTab(R.id.tab_btn_consigli, "CONSIGLI", 1)
                .findViewById(R.id.scrollContent);
        ConsigliRow row = (ConsigliRow) content.getChildAt(2);
        int closed = row.getHeight();

        row.performClick();
        assertEquals("no jump before the animation", closed, row.getLayoutParams().height);
        idle(1000);
        int open = row.getHeight();
        row.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals("the row fits its title and text", row.getMeasuredHeight(), open);
        assertTrue(open > closed + desc(row).getLineHeight());

        row.performClick();
        assertEquals(open, row.getLayoutParams().height);
        assertEquals(View.VISIBLE, desc(row).getVisibility());
        idle(1000);
        assertEquals(closed, row.getHeight());
        assertEquals(View.GONE, desc(row).getVisibility());
    }

    private void assertOpen(ConsigliRow row, boolean open) {
        assertEquals(open, row.isDescShown());
        assertEquals(activity.getResources().getColor(open ? R.color.red : R.color.black),
                title(row).getCurrentTextColor());
    }

    private static TextView title(View row) {
        return (TextView) row.findViewById(R.id.row_title);
    }

    private static TextView desc(View row) {
        return (TextView) row.findViewById(R.id.row_desc);
    }
}
