/*
 * Shows the resizetest layout and, each time window focus changes, passes its content and
 * container views to GfxHelper.scaleContents, by which point views have been measured; an
 * analytics session is opened in onStart and closed in onStop.
 */
package it.mozart.alcooltest;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.android.R;
import com.flurry.android.FlurryAgent;

import it.mozart.alcooltest.utils.GfxHelper;

public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.resizetest);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        GfxHelper.scaleContents(
                findViewById(R.id.content),
                findViewById(R.id.container));
    }
    
    @Override
    protected void onStart(){
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
    @Override
    protected void onStop(){
       super.onStop();
       FlurryAgent.onEndSession(this);
    }

}
