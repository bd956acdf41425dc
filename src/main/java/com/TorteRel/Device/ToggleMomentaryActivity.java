/*
 * Screen for pressing a momentary device by hand over BLE. onCreate builds the UI and rebuilds the
 * device and the zone from the Intent extras. Discovering the GATT service clears the busy flag
 * through onConnected. Clicks act only while getmIsConnected() is true and no press is running. A
 * click sets the busy flag and shows the spinner, a background task sends the keep-setting and
 * press/release instructions in order, and back on the UI thread the outcome is shown and the busy
 * state is cleared.
 */
package com.TorteRel.Device;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.TorteRel.R;
import com.TorteRel.Zone;
import com.torvoto.commands.BleInstructions.HZN;

public class ToggleMomentaryActivity extends DeviceBaseBleActivity {
    private final String TAG = getClass().getSimpleName();

    private ToggleMomentary target_toggleMomentary;

    ImageButton bToggleMomentary;
    ProgressBar pbToggle;
    Zone zone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_toggle_momentary);

        // onCreate UI init
        bToggleMomentary = (ImageButton)findViewById(R.id.img_ToggleMomentary_button);
        pbToggle = (ProgressBar)findViewById(R.id.pb_ToggleMomentary);
        int color = Color.argb(255, 28, 168, 255);
        // SRC_IN recolors the spinner's drawable to this opaque blue while keeping its shape.
        pbToggle.getIndeterminateDrawable().setColorFilter(
                color, PorterDuff.Mode.SRC_IN);

        Intent intent = getIntent();
        Device device = (Device) intent.getSerializableExtra("Device");
        // The serialized extra is a plain Device, so it is wrapped into a ToggleMomentary here.
        target_toggleMomentary = new ToggleMomentary(device);

        zone = (Zone) getIntent().getSerializableExtra("Zone");
    }

    @Override
    public void onBleGattServiceDiscovered() {
        super.onBleGattServiceDiscovered();
        // Clears the busy flag and hides the spinner once the service is available.
        onConnected();
    }

    /**
     * Sets keep-setting, then sends power_button down and power_button up.
     */
    public void onClickToggleButton(View view) {
        // mIsProcessing blocks a second click while a press is still running: onConnecting sets
        // it, and it stays set until onConnected runs after the task.
        if (getmIsConnected() && !mIsProcessing) {
            onConnecting(pbToggle);
            bToggleMomentary.setImageDrawable(getResources().getDrawable(R.drawable.dl_power_button_white));

            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    // Each instruction is checked against a full-match reply pattern, with a 250
                    // ms pause and resetBleResponse before the next send. Any exception, including
                    // an interrupted sleep, stops the sequence at that point and yields false.
                    try {
                        // keep setting before and after control
                        bleInstrDoer.instructionSendWaitCheck(HZN.BLE_KEEP_SETTING_AFTC_1, "OK\\+Set:3FF");
                        Thread.sleep(250);
                        resetBleResponse();
                        bleInstrDoer.instructionSendWaitCheck(HZN.BLE_KEEP_SETTING_BEFC_1, "OK\\+Set:3FF");
                        Thread.sleep(250);
                        resetBleResponse();

                        bleInstrDoer.instructionSendWaitCheck(HZN.POWER_BUTTON_DOWN, "OK\\+PIOB:0");
                        Thread.sleep(250);
                        resetBleResponse();
                        bleInstrDoer.instructionSendWaitCheck(HZN.POWER_BUTTON_UP, "OK\\+PIOB:1");
                        Thread.sleep(250);
                        resetBleResponse();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean pressed) {
                    // Runs on the UI thread; the icon goes back to blue and the busy flag clears
                    // whether or not the press worked.
                    if (!pressed) {
                        Toast.makeText(ToggleMomentaryActivity.this, "Failed to press the button.", Toast.LENGTH_SHORT).show();
                    }
                    bToggleMomentary.setImageDrawable(getResources().getDrawable(R.drawable.dl_power_button_blue));
                    onConnected();
                }
            }.execute();

        }
    }

    private void onConnecting(ProgressBar pb) {
        mIsProcessing = true;
        pb.setVisibility(View.VISIBLE);
    }

    private void onConnected() {
        mIsProcessing = false;
        pbToggle.setVisibility(View.INVISIBLE);
    }

}
