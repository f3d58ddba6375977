/*
 * Finds the app's launcher activity through the package manager, not a fixed class, so the start
 * follows the manifest. After setup it reads state back by view id: which of the five tab buttons
 * is checked, and whether the disclaimer is shown with its OK button enabled. Drawing the decor
 * view into a bitmap needs native graphics. That step alone may fail, and it is then reported
 * instead of failing the test.
 */
package it.mozart.alcooltest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RadioButton;

import com.facebook.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start with Robolectric as its host: launches the manifest's launcher activity, runs it
 * to resumed, prints what shows and saves a picture of the screen as target/screen.png.
 * Run it with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This is null when the manifest declares no launcher activity, and the next line then
        // throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> main =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the activity through create, start, resume and visible, so the views read
        // below are laid out.
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        System.out.println("Started " + main.getName());

        int[] tabs = { R.id.tab_btn_test, R.id.tab_btn_consigli, R.id.tab_btn_numeri,
                R.id.tab_btn_legge, R.id.tab_btn_altro };
        for (int id : tabs) {
            RadioButton tab = (RadioButton) activity.findViewById(id);
            if (tab.isChecked()) {
                System.out.println("Checked tab: " + activity.getResources().getResourceEntryName(id));
            }
        }
        View disclaimer = activity.findViewById(R.id.disclaimer);
        System.out.println("Disclaimer shown: " + (disclaimer.getVisibility() == View.VISIBLE)
                + ", its OK enabled: " + disclaimer.findViewById(R.id.ok).isEnabled());

        View screen = activity.getWindow().getDecorView();
        try {
            // The size comes from the laid-out decor view. A zero side makes createBitmap throw,
            // and the catch below reports it.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and a missing target folder throws an
            // IOException that is not caught here.
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved as target/screen.png");
        } catch (RuntimeException | LinkageError e) {
            System.out.println("No picture of the screen: native graphics are not available here (" + e + ")");
        }
    }
}
