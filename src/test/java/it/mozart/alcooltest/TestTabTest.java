/*
 * Drives the Test tab with synthetic touches sent to the TEST fragment's root view, so every point
 * is first converted by at() into that root's coordinates. tap, drag and dragHandle build down,
 * move and up events that share one down time. Most of them then idle the main looper, so clicks,
 * animations and posted work finish before the asserts. Results are read back from the views: the
 * step from the switcher's displayed child, the weight from the handle's label and left edge, and
 * the drinks from the drop row's BevandaDrop children. The last test calls BevandeRepo and
 * AlcoolCalculator directly against the database values.
 */
package it.mozart.alcooltest;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.facebook.android.R;

import it.mozart.alcooltest.data.Bevanda;
import it.mozart.alcooltest.data.repo.BevandeRepo;
import it.mozart.alcooltest.data.repo.BevandeRepo.Sesso;
import it.mozart.alcooltest.data.repo.BevandeRepo.Stomaco;
import it.mozart.alcooltest.services.AlcoolCalculator;
import it.mozart.alcooltest.views.BevandaDrop;
import it.mozart.alcooltest.views.HorizontalScrollViewExt;
import it.mozart.alcooltest.views.Popup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Test tab's form, drinks and result steps. Touches go straight to the fragment's view, under
 * the launch disclaimer, which is left up.
 */
@RunWith(RobolectricTestRunner.class)
public class TestTabTest extends AppTestBase {

    /**
     * These are the switcher's child indices, as step() returns them.
     */
    private static final int FORM = 0, DRINKS = 1, RESULT = 2, TAXI = 3;

    private View root;

    @Before
    public void findRoot() {
        // Runs before each test. The activity from the base class must already hold the fragment
        // tagged TEST with its view created.
        root = activity.getSupportFragmentManager().findFragmentByTag("TEST").getView();
    }

    @Test
    public void avantiGoesToTheDrinksOnlyWithSexWeightAndStomachElseItWarns() {
        // The popup already sits hidden under the form, and it is found by its text before it is
        // shown.
        Popup warning = popup(R.id.test_form, R.string.warning_avanti);
        tap(R.id.avanti);
        assertEquals(View.VISIBLE, warning.getVisibility());
        tap(warning.findViewById(R.id.ok));
        assertEquals(View.GONE, warning.getVisibility());

        tap(R.id.test_donna);
        tap(R.id.stomaco_pieno_btn);
        // Tapping empty after full leaves only empty checked, as the assert below shows.
        tap(R.id.stomaco_vuoto_btn);
        assertFalse(checked(R.id.stomaco_pieno_btn));
        tap(R.id.avanti);
        assertEquals("the weight is still missing", View.VISIBLE, warning.getVisibility());
        tap(warning.findViewById(R.id.layer), 4, 4); // beside the box
        assertEquals("a tap beside it closes it", View.GONE, warning.getVisibility());
        assertEquals(FORM, step());

        // toStep(0) moves the handle to the middle of the first step, past the no-weight position,
        // and fills in the last missing field.
        dragHandle(toStep(0));
        tap(R.id.avanti);
        assertEquals(DRINKS, step());
        assertEquals(View.VISIBLE, v(R.id.indietro).getVisibility());
    }

    @Test
    public void theWeightHandleSnapsToSixStepsReadInTheKgOfTheChosenSex() {
        tap(R.id.test_donna);
        // dragHandle(300) records the no-weight reading, then each of the six steps once as the
        // handle snaps to it.
        assertEquals(steps("45 kg", "55 kg", "60 kg", "65 kg", "75 kg", "80 kg"), dragHandle(300));

        tap(R.id.test_uomo);
        assertFalse(checked(R.id.test_donna));
        assertEquals("choosing a sex resets the weight", steps().get(0), weight());
        List<String> men = steps("55 kg", "65 kg", "70 kg", "75 kg", "80 kg", "90 kg");
        assertEquals(men, dragHandle(300));
        // Back left of the first step the handle asks to be dragged again.
        Collections.reverse(men);
        // The drag starts from the last step, where the earlier drag left the handle, and walks
        // the same readings back down to the no-weight one.
        assertEquals(men, dragHandle(-300));
    }

    @Test
    public void aOneDrinkCategoryIsAddedAtOnceAndCalcolaWarnsBeforeTheResult() {
        toDrinks(R.id.test_uomo, 0, R.id.stomaco_pieno_btn);
        assertFalse(v(R.id.calcola).isEnabled());
        // Vino holds a single drink, so the drop adds it at once with no popup.
        dropTile(R.id.vino);
        assertEquals(List.of("Vino"), drinks());
        // The label shows the category's name, then the drink's volume and strength on a second
        // line.
        assertEquals("Vino\n125cc 12%vol", text(dropped(0).findViewById(R.id.text)));
        assertEquals(View.GONE, v(R.id.trascinaqui).getVisibility());
        assertTrue(v(R.id.calcola).isEnabled());

        tap(R.id.calcola);
        Popup warning = popup(R.id.test_bevande, R.string.warning_test_indicativo);
        assertEquals(View.VISIBLE, warning.getVisibility());
        // The same corner tap that closes the form's warning leaves this one up, and the step
        // stays on the drinks.
        tap(warning.findViewById(R.id.layer), 4, 4);
        assertEquals("only OK closes it", View.VISIBLE, warning.getVisibility());
        assertEquals(DRINKS, step());
        tap(warning.findViewById(R.id.ok));
        assertEquals(View.GONE, warning.getVisibility());
        assertEquals(RESULT, step());
    }

    @Test
    public void aCategoryOfSeveralDrinksOpensThePopupOfItsDrinksFromTheDatabase() {
        toDrinks(R.id.test_uomo, 0, R.id.stomaco_pieno_btn);
        dropTile(R.id.birra);
        // A category of several drinks adds nothing until one of them is chosen from the popup.
        assertEquals(List.of(), drinks());
        View popup = v(R.id.bevanda_popup);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals("BIRRA", text(popup.findViewById(R.id.popup_title)));
        assertEquals("330 cc", text(popup.findViewById(R.id.popup_subtitle)));
        ViewGroup table = (ViewGroup) popup.findViewById(R.id.table_bevande);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            rows.add(text(row.findViewById(R.id.bevanda)) + " " + text(row.findViewById(R.id.grado)));
        }
        // There is one row per beer, in the database's order, with the strength written with a
        // decimal comma.
        assertEquals(List.of("Birra chiara 4,5 %", "Birra rossa 6,5 %", "Birra doppio malto 8 %"), rows);

        tap(table.getChildAt(1));
        assertEquals(View.GONE, popup.getVisibility());
        assertEquals(List.of("Birra rossa"), drinks());
        // The label keeps the category's name but takes the chosen beer's strength.
        assertEquals("Birra\n330cc 6,5%vol", text(dropped(0).findViewById(R.id.text)));
    }

    @Test
    public void aTileLetGoAboveTheDropRowGoesBackAndAddsNothing() {
        toDrinks(R.id.test_uomo, 0, R.id.stomaco_pieno_btn);
        ViewGroup pins = (ViewGroup) v(R.id.test_bevande_content);
        int children = pins.getChildCount();
        View vino = v(R.id.vino);
        // The release point is the vino tile's own bottom edge, so the tile is let go above the
        // drop row.
        drag(vino, at(vino, 0, 0)[1] + vino.getHeight());
        assertEquals(List.of(), drinks());
        // A copy of the tile is placed in this container while dragging, so an unchanged count
        // means the copy was removed.
        assertEquals("the dragged copy is gone", children, pins.getChildCount());
        assertFalse(v(R.id.calcola).isEnabled());
        dropTile(R.id.vino);
        assertEquals(List.of("Vino"), drinks());
    }

    @Test
    public void theDropRowReportsOneStopOnlyOnceItsScrollHasStopped() {
        toDrinks(R.id.test_uomo, 0, R.id.stomaco_pieno_btn);
        // Eight wines make the drop row longer than it can show, so the later scroll can stop
        // between its ends.
        for (int i = 0; i < 8; i++) {
            dropTile(R.id.vino);
        }
        HorizontalScrollViewExt row = (HorizontalScrollViewExt) v(R.id.scrollerDrop);
        row.computeScroll(); // the first frame ends the long due scroll to the last drink
        idle();
        List<Integer> stops = new ArrayList<Integer>();
        // Set only after the scroll to the last drink has settled, so only the arrow's scroll can
        // report a stop.
        row.setOnScrollStoppedListener(() -> stops.add(row.getScrollX()));
        v(R.id.frecciaSx).performClick();
        // Robolectric draws nothing: each frame of the arrow's scroll draws the row here.
        for (int frame = 0; frame < 30; frame++) {
            row.computeScroll();
            idle(16);
        }
        assertEquals("no stop while it scrolls", List.of(), stops);
        // Once the frames stop, this quiet time lets the row decide that the scroll is over and
        // report it once.
        idle(200);
        // The row stopped between its ends: the arrow moved it away from the end without reaching
        // the start.
        assertTrue(row.getScrollX() > 0 && !row.isScrollAtEnd());
        assertEquals(List.of(row.getScrollX()), stops);
    }

    @Test
    public void deletingADrinkAsksToConfirm() {
        toDrinks(R.id.test_uomo, 0, R.id.stomaco_pieno_btn);
        dropTile(R.id.vino);
        dropTile(R.id.spumante);
        Popup confirm = popup(R.id.test_bevande, R.string.warning_delete);
        delete(0);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        tap(confirm.findViewById(R.id.annulla));
        assertEquals(View.GONE, confirm.getVisibility());
        assertEquals(List.of("Vino", "Spumante"), drinks());

        delete(0);
        tap(confirm.findViewById(R.id.prosegui));
        idle();
        assertEquals(List.of("Spumante"), drinks());
        // One drink left keeps calcola enabled. Only the last removal disables it and brings the
        // drag hint back.
        assertTrue(v(R.id.calcola).isEnabled());
        delete(0);
        tap(confirm.findViewById(R.id.prosegui));
        idle();
        assertEquals(List.of(), drinks());
        assertFalse(v(R.id.calcola).isEnabled());
        assertEquals(View.VISIBLE, v(R.id.trascinaqui).getVisibility());
    }

    @Test
    public void backAsksToConfirmOnlyWithDrinks() {
        toDrinks(R.id.test_uomo, 0, R.id.stomaco_pieno_btn);
        // With no drinks, back returns straight to the form.
        back();
        assertEquals(FORM, step());
        assertEquals(View.INVISIBLE, v(R.id.indietro).getVisibility());

        // The form's choices are kept, so avanti leads straight back to the drinks.
        tap(R.id.avanti);
        dropTile(R.id.vino);
        Popup confirm = popup(R.id.test_bevande, R.string.warning_torna_indietro);
        back();
        assertEquals(View.VISIBLE, confirm.getVisibility());
        tap(confirm.findViewById(R.id.annulla));
        assertEquals(View.GONE, confirm.getVisibility());
        assertEquals(DRINKS, step());
        assertEquals(List.of("Vino"), drinks());

        back();
        tap(confirm.findViewById(R.id.prosegui));
        idle();
        assertEquals(FORM, step());
        // Confirming the return also clears the dropped drinks.
        assertEquals(List.of(), drinks());
    }

    @Test
    public void theResultSumsTheDrinksValuesForSexStomachAndWeightAndFromHalfAGramShowsTheKoPane() {
        // Weight step 0 is 45 kg for a woman.
        toDrinks(R.id.test_donna, 0, R.id.stomaco_pieno_btn);
        dropTile(R.id.digestivo);
        // Each digestivo drop opens the popup, and picking Limoncello adds that drink.
        tap(row("Limoncello"));
        dropTile(R.id.digestivo);
        tap(row("Limoncello"));
        tap(R.id.calcola);
        tap(popup(R.id.test_bevande, R.string.warning_test_indicativo).findViewById(R.id.ok));
        assertEquals(RESULT, step());

        // alcol.sql: limoncello, woman, full stomach, 45 kg: 0.25, twice; 0.5 is over the limit.
        assertEquals(0.5f, result(), 0.001f);
        TextView alcool = (TextView) v(R.id.result_alcool);
        assertEquals(activity.getResources().getColor(R.color.red), alcool.getCurrentTextColor());
        assertEquals(View.GONE, v(R.id.result_ok).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.results_ko).getVisibility());
        assertTrue(text(v(R.id.results_effetti)).startsWith("- Riduzione della capacità di giudizio\n"));
        assertTrue(text(v(R.id.results_sensazioni)).startsWith("- Cambiamenti dell’umore\n"));

        ScrollView ko = (ScrollView) v(R.id.results_ko);
        // Scrolling the result pane to its bottom moves the taxi button to where the tap lands.
        // at() follows the scroll through the window location.
        ko.scrollTo(0, ko.getChildAt(0).getHeight());
        tap(R.id.results_ko_taxi);
        assertEquals(TAXI, step());
    }

    @Test
    public void underHalfAGramTheOkPaneShowsAndRipetiClearsAll() {
        // Weight step 5 is 90 kg for a man.
        toDrinks(R.id.test_uomo, 5, R.id.stomaco_pieno_btn);
        dropTile(R.id.vino);
        tap(R.id.calcola);
        tap(popup(R.id.test_bevande, R.string.warning_test_indicativo).findViewById(R.id.ok));

        // alcol.sql: wine, man, full stomach, 90 kg
        assertEquals(0.13f, result(), 0.001f);
        TextView alcool = (TextView) v(R.id.result_alcool);
        assertEquals(activity.getResources().getColor(R.color.green), alcool.getCurrentTextColor());
        assertEquals(View.VISIBLE, v(R.id.result_ok).getVisibility());
        assertEquals(View.GONE, v(R.id.results_ko).getVisibility());

        tap(R.id.result_ok_ripeti);
        assertEquals(FORM, step());
        assertEquals(View.INVISIBLE, v(R.id.indietro).getVisibility());
        assertFalse(checked(R.id.test_uomo) || checked(R.id.test_donna)
                || checked(R.id.stomaco_pieno_btn) || checked(R.id.stomaco_vuoto_btn));
        // The weight is back at the no-weight position.
        assertEquals(steps().get(0), weight());
        assertEquals(List.of(), drinks());
        assertFalse(v(R.id.calcola).isEnabled());
    }

    @Test
    public void theSumTakesEachDrinksValueForSexStomachAndWeightStepAndADrinkWithNoValuesCountsZero() {
        // getAlcolemia takes the weight step index, not kilograms, and sums one value per drink.
        BevandeRepo repo = BevandeRepo.getInstance();
        AlcoolCalculator calculator = AlcoolCalculator.getInstance();
        // alcol.sql: wine (1) and double malt beer (5)
        List<Bevanda> drinks = List.of(repo.getById(1), repo.getById(5));
        // Step 3 is 65 kg for a woman: wine's 0.30 plus double malt's 0.53.
        assertEquals(0.30f + 0.53f, calculator.getAlcolemia(drinks, Sesso.DONNA, Stomaco.VUOTO, 3), 1e-6f);
        assertEquals(0.22f + 0.38f, calculator.getAlcolemia(drinks, Sesso.UOMO, Stomaco.PIENO, 0), 1e-6f);

        // A drink id with no rows gives six zeros, one for each weight step.
        assertEquals(List.of(0f, 0f, 0f, 0f, 0f, 0f), repo.getAlcolemia(99, Sesso.UOMO, Stomaco.VUOTO));
        drinks = List.of(repo.getById(1), new Bevanda(99));
        // Wine alone at step 0, for a man on an empty stomach, gives 0.31, and the drink with id
        // 99 adds nothing.
        assertEquals(0.31f, calculator.getAlcolemia(drinks, Sesso.UOMO, Stomaco.VUOTO, 0), 1e-6f);
    }

    // Helpers

    private View v(int id) {
        return root.findViewById(id);
    }

    /**
     * Fails with a ClassCastException if the view is not a TextView.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private boolean checked(int id) {
        return ((CompoundButton) v(id)).isChecked();
    }

    private int step() {
        return ((ViewAnimator) v(R.id.switcher)).getDisplayedChild();
    }

    private static void idle() {
        idle(1000);
    }

    /** The one popup under the given view whose warning reads the given text. */
    private Popup popup(int parentId, int warningId) {
        ViewGroup parent = (ViewGroup) v(parentId);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The text is compared with the string the activity resolves, so the match follows the
            // current locale. The first matching child wins.
            if (child instanceof Popup
                    && text(child.findViewById(R.id.warning)).equals(activity.getString(warningId))) {
                return (Popup) child;
            }
        }
        // The error names the resource entry, not the text, so a failed lookup reads as the
        // string's id.
        throw new AssertionError("no popup " + activity.getResources().getResourceEntryName(warningId));
    }

    /** A point of the view, in the coordinates of the fragment's view. */
    private float[] at(View view, float x, float y) {
        int[] in = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(in);
        root.getLocationInWindow(origin);
        // The root's window position is subtracted from the view's. For example, a view at (120,
        // 300) under a root at (0, 80) gives (120 + x, 220 + y).
        return new float[] { in[0] - origin[0] + x, in[1] - origin[1] + y };
    }

    private void touch(long downTime, int action, float[] point) {
        // The meta state is 0, and the shared down time ties the moves and the up to their down
        // event.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, point[0], point[1], 0);
        root.dispatchTouchEvent(event);
        // The event is recycled right after dispatch, so nothing may keep a reference to it.
        event.recycle();
    }

    private void tap(View view) {
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    private void tap(View view, float x, float y) {
        float[] point = at(view, x, y);
        // Down and up share one time, a press of zero length that is read as a click. The idle
        // below lets the click's work run.
        long now = SystemClock.uptimeMillis();
        touch(now, MotionEvent.ACTION_DOWN, point);
        touch(now, MotionEvent.ACTION_UP, point);
        idle();
    }

    private void tap(int id) {
        tap(v(id));
    }

    private String weight() {
        // Joins the label with the handle's left edge, for example "60 kg at 200", so one assert
        // checks both the text and the snap position.
        return text(v(R.id.pesokg)) + " at " + v(R.id.peso_handle).getLeft();
    }

    private int dimen(int id) {
        return activity.getResources().getDimensionPixelOffset(id);
    }

    /** Where the handle stands on a step, by values/dimens.xml. */
    private int stepX(int step) {
        int first = dimen(R.dimen.test_peso_handle_first_step_x);
        // The six steps are spread evenly from first_step_x (step 0) to max_x (step 5). For
        // example, first 100 and max 350 put step 2 at 100 + 2 * 250 / 5 = 200, with the integer
        // division done last.
        return first + step * (dimen(R.dimen.test_peso_handle_max_x) - first) / 5;
    }

    /** What weight() reads with no weight, then on each step with the given labels. */
    private List<String> steps(String... kg) {
        List<String> steps = new ArrayList<String>();
        // Entry 0 is the no-weight reading with the handle at min_x. Entry i + 1 pairs label i
        // with stepX(i).
        steps.add("trascina at " + dimen(R.dimen.test_peso_handle_min_x));
        for (int i = 0; i < kg.length; i++) {
            steps.add(kg[i] + " at " + stepX(i));
        }
        return steps;
    }

    /**
     * Drags the weight handle by each distance in turn, 5 px a move, letting the layout follow each
     * move; returns weight() at the start and wherever it changed.
     */
    private List<String> dragHandle(int... distances) {
        View handle = v(R.id.peso_handle);
        List<String> seen = new ArrayList<String>(List.of(weight()));
        float[] start = at(handle, handle.getWidth() / 2f, handle.getHeight() / 2f);
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, start);
        int dx = 0;
        for (int to : distances) {
            while (dx != to) {
                // Each value is an offset from the start point, not from the previous value, and
                // dx moves toward it by at most 5 px. For example, to = 12 gives moves to 5, 10
                // and 12.
                dx += Math.max(-5, Math.min(5, to - dx));
                touch(down, MotionEvent.ACTION_MOVE, new float[] { start[0] + dx, start[1] });
                shadowOf(getMainLooper()).idle();
                // Only changes are kept, so the many moves inside one step leave a single entry.
                if (!weight().equals(seen.get(seen.size() - 1))) {
                    seen.add(weight());
                }
            }
        }
        // The up is sent at the last point with no idle after it, and the returned list ends
        // before it.
        touch(down, MotionEvent.ACTION_UP, new float[] { start[0] + dx, start[1] });
        return seen;
    }

    /** How far to drag the handle from its start to the middle of a step. */
    private int toStep(int step) {
        // Returns the midpoint of a step and the next one, measured from min_x, where the handle
        // starts with no weight. For example, min_x 40 with steps at 100 and 150 gives 125 - 40 =
        // 85.
        return (stepX(step) + stepX(step + 1)) / 2 - dimen(R.dimen.test_peso_handle_min_x);
    }

    private void toDrinks(int sex, int weightStep, int stomach) {
        tap(sex);
        dragHandle(toStep(weightStep));
        tap(stomach);
        tap(R.id.avanti);
        // Asserted here so a test fails at the form, not later among the drinks.
        assertEquals(DRINKS, step());
    }

    /** Drags the tile from its middle straight down to y, in ten moves, and lets it go. */
    private void drag(View tile, float y) {
        float[] start = at(tile, tile.getWidth() / 2f, tile.getHeight() / 2f);
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, start);
        idle();
        for (int i = 1; i <= 10; i++) {
            // Move i goes i tenths of the way down, while x stays at the tile's middle.
            touch(down, MotionEvent.ACTION_MOVE, new float[] { start[0], start[1] + (y - start[1]) * i / 10 });
            shadowOf(getMainLooper()).idle();
        }
        touch(down, MotionEvent.ACTION_UP, new float[] { start[0], y });
        idle();
    }

    private void dropTile(int id) {
        View row = v(R.id.scrollerDrop);
        // The target is the vertical middle of the drop row, in the root's coordinates.
        drag(v(id), at(row, 0, row.getHeight() / 2f)[1]);
    }

    /**
     * Taps a dropped drink's delete button. A click: the drop row's scroller, asked to scroll when
     * the drink came, settles only when drawn, which Robolectric doesn't do, and until then it
     * takes the touches.
     */
    private void delete(int i) {
        dropped(i).findViewById(R.id.elimina).performClick();
        idle();
    }

    private void back() {
        activity.onBackPressed();
        idle();
    }

    private BevandaDrop dropped(int i) {
        // The drop container's children are cast to BevandaDrop, so any other child fails the
        // cast.
        return (BevandaDrop) ((ViewGroup) v(R.id.drop)).getChildAt(i);
    }

    private List<String> drinks() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < ((ViewGroup) v(R.id.drop)).getChildCount(); i++) {
            names.add(dropped(i).getBevanda().getNome());
        }
        return names;
    }

    /** The drinks popup's row of the named drink. */
    private View row(String name) {
        ViewGroup table = (ViewGroup) v(R.id.table_bevande);
        for (int i = 0; i < table.getChildCount(); i++) {
            // The first row whose drink name matches exactly wins.
            if (text(table.getChildAt(i).findViewById(R.id.bevanda)).equals(name)) {
                return table.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The value shown, "0,5 g/l" or "0.5 g/l" by the locale. */
    private float result() {
        String shown = text(v(R.id.result_alcool));
        assertTrue(shown, shown.endsWith(" g/l"));
        // For example, "0,5 g/l" becomes "0,5", then "0.5", and is parsed as 0.5.
        return Float.parseFloat(shown.replace(" g/l", "").replace(',', '.'));
    }
}
