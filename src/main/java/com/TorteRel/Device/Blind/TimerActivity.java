/*
 * Shows the timer layout locked to portrait orientation. It reads the launching intent's extras
 * but does not use them.
 */
package com.TorteRel.Device.Blind;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.TorteRel.R;

public class TimerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_timer);

        getIntent().getExtras();
    }
}
