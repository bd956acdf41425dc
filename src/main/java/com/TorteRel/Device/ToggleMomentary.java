/*
 * A push-button variant of the on/off device that presses and releases the power button in one
 * step instead of reading the current state first. It reuses Toggle's onGridClickAsynctask, whose
 * call to onBleTaskStepComplete dispatches to the override here, so the sender and listener fields
 * are set before step 0 runs. Its row uses a green background. Opening the device starts
 * ToggleMomentaryActivity with the device and the zone as Intent extras.
 */
package com.TorteRel.Device;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.TorteRel.R;
import com.TorteRel.Zone;
import com.TorteRel.ZoneContentsActivity;
import com.torvoto.commands.BleCommand;
import com.torvoto.commands.BleInstructions.HZN;

import java.util.ArrayList;

public class ToggleMomentary extends Toggle {
    private final String TAG = this.getClass().getSimpleName();

    public ToggleMomentary(Device device) {
        super(device);
    }

    @Override
    public void showInAdapter(Context context, View view) {
        super.showInAdapter(context, view);

        LinearLayout background = view.findViewById(R.id.template);
        // Runs after Toggle's styling, so this green replaces the red set there.
        background.setBackgroundColor(context.getResources().getColor(R.color.HZN_Z_Green));
    }

    // go to toggle momentary activity
    @Override
    public void toDeviceActivity(Context context, ZoneContentsActivity activity, Zone zone) {
        Intent intent = new Intent(context, ToggleMomentaryActivity.class);
        // The extra keys "Device" and "Zone" must match the keys that ToggleMomentaryActivity
        // reads in onCreate.
        intent.putExtra("Device", new Device(this));
        intent.putExtra("Zone", zone);
        activity.startActivity(intent);
    }

    @Override
    public void onBleTaskStepComplete(String task_steps, int current_step, ArrayList<String> previous_result) {
        switch (task_steps) {
            case TASK_ZONECONTENTS_CLICK:
                zoneContentsGridClickTask(current_step, previous_result);
                break;
            default:
                Log.e(TAG, "onBleTaskStepComplete: illegal step: " + current_step);
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(false, TASK_ZONECONTENTS_CLICK);
                break;
        }
    }

    private void zoneContentsGridClickTask(int current_step, ArrayList<String> previous_result) {
        ArrayList<BleCommand> commands = new ArrayList<>();
        switch (current_step) {
            case 0:
                // Down and then up are sent as one command list, so a single press-and-release
                // needs no prior state query.
                commands.add(new BleCommand(HZN.POWER_BUTTON_DOWN, 500));
                commands.add(new BleCommand(HZN.POWER_BUTTON_UP, 250));
                bleInstrDoer.bleCommandListApplyStep(commands, bleTaskStepCompleteListener,
                        TASK_ZONECONTENTS_CLICK, 0);
                break;
            case 1:
                // done
                if (previous_result == null) {
                    Log.e(TAG, "zoneContentsGridClickTask: previous result is null");
                    bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(false, TASK_ZONECONTENTS_CLICK);
                } else {
                    bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(true, TASK_ZONECONTENTS_CLICK);
                }
                break;
            default:
                // Any step past 1 is reported as a failure.
                Log.e(TAG, "zoneContentsGridClickTask: illegal step: " + current_step);
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(false, TASK_ZONECONTENTS_CLICK);
        }
    }
}
