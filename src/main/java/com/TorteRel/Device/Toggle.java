/*
 * Represents an on/off zone device. It styles its row in the device list, adds a toggle entry to
 * the schedule options and runs a grid-click task as numbered steps. onGridClickAsynctask stores
 * the context, the command sender and the completion listener, then enters step 0 through
 * onBleTaskStepComplete, which routes by task name. Step 0 queries the PIOB state. Step 1 reads
 * that reply and sends the opposite power-button command with matching keep-setting commands, and
 * step 2 records a battery level of 100 and reports success. A bad task name, a missing result or
 * an unknown reply reports false to the stored listener.
 */
package com.TorteRel.Device;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TorteRel.Device.BleAsyncInterface.BleAsyncTaskCompleteListener;
import com.TorteRel.R;
import com.torvoto.commands.BleCommand;
import com.torvoto.commands.BleInstrDoer;
import com.torvoto.commands.BleInstructions.HZN;

import java.util.ArrayList;

/**
 * Toggle: Device for zone control. ON/OFF switchable.
 */

public class Toggle extends Device {
    /**
     * getClass() is resolved at runtime, so on a subclass instance such as ToggleMomentary the tag
     * carries the subclass's name.
     */
    private final String TAG = this.getClass().getSimpleName();
    /**
     * This key is added to the schedule options; any code matching on it must use the same string.
     */
    public final static String TASK_IDX_TOGGLE = "toggle";

    /**
     * Transient, so these three fields are left out when the device is Java-serialized;
     * onGridClickAsynctask fills them in before any step runs.
     */
    public transient Context mContext;
    public transient BleInstrDoer bleInstrDoer;
    public transient BleAsyncTaskCompleteListener bleAsyncTaskCompleteListener;

    public Toggle(Device device) {
        super(device);
    }

    @Override
    public void showInAdapter(Context context, View view) {
        super.showInAdapter(context, view);

        // degree unit: Celsius or Fahrenheit
        TextView degree = view.findViewById(R.id.degree);
        // A toggle has no temperature, so the unit and the value are hidden; INVISIBLE rather than
        // GONE keeps their space in the row layout.
        degree.setVisibility(View.INVISIBLE);

        // temperature value
        TextView value = view.findViewById(R.id.value);
        value.setText(getState());
        value.setVisibility(View.INVISIBLE);

        // power button
        ImageView powerButton = view.findViewById(R.id.img_devicelist_powerButton);
        powerButton.setVisibility(View.VISIBLE);

        // background color: temperature zone
        LinearLayout background = view.findViewById(R.id.template);
        // Subclasses that call this method first can replace the color afterwards, as
        // ToggleMomentary does.
        background.setBackgroundColor(ContextCompat.getColor(context, R.color.Red));
    }

    @Override
    public ArrayList<String> getAvailScheduleOptions() {
        ArrayList<String> toggle_options = super.getAvailScheduleOptions();

        // Adds the toggle option after the parent's options, so it comes last in the returned
        // list.
        toggle_options.add(Toggle.TASK_IDX_TOGGLE);
        return toggle_options;
    }

    @Override
    public void onGridClickAsynctask(Context context, BleInstrDoer bleInstrDoer,
                                     BleAsyncTaskCompleteListener bleAsyncTaskCompleteListener) {
        // Initiate variables:
        mContext = context;
        this.bleInstrDoer = bleInstrDoer;
        this.bleAsyncTaskCompleteListener = bleAsyncTaskCompleteListener;

        // Start processing
        // Step 0 sends the query and has no prior result, so null is allowed here and only here.
        onBleTaskStepComplete(TASK_ZONECONTENTS_CLICK, 0, null);
    }

    @Override
    public void onBleTaskStepComplete(String task_steps, int current_step, ArrayList<String> previous_result) {
        // Only TASK_ZONECONTENTS_CLICK is handled; any other task name ends the task as failed.
        switch (task_steps) {
            case TASK_ZONECONTENTS_CLICK:
                zoneContents_GridClick_TaskSteps(current_step, previous_result);
                break;
            default:
                Log.e(TAG, "onBleTaskStepComplete: illegal task index: " + task_steps);
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(false, task_steps);
                break;
        }
    }

    /**
     * Runs one step per call: the step number picks the action, and previous_result carries the
     * reply strings from the step before. Step 1 reads index 0, so it needs at least one entry.
     */
    private void zoneContents_GridClick_TaskSteps(int current_step, ArrayList<String> previous_result) {
        // context check
        if (current_step != 0 && previous_result == null) {
            Log.e(TAG, "zoneContents_GridClick_TaskSteps: previous_result is null. step: " + current_step);
            bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(false, TASK_ZONECONTENTS_CLICK);
            return;
        }

        // do stuff
        ArrayList<BleCommand> commands = new ArrayList<>();
        switch (current_step) {
            case 0:
                // query PIO state
                commands.add(new BleCommand(HZN.PIOB_QUERY, 500));
                // Hands the query to bleInstrDoer together with the shared step listener, the task
                // name and this step's index.
                bleInstrDoer.bleCommandListApplyStep(commands, bleTaskStepCompleteListener,
                        TASK_ZONECONTENTS_CLICK, 0);
                break;
            case 1:
                // response to pio-query:
                // toggle based on toggle state
                if (previous_result.get(0).matches("OK\\+PIOB:0")) {
                    commands.add(new BleCommand(HZN.POWER_BUTTON_UP, 500));
                    commands.add(new BleCommand(HZN.BLE_KEEP_SETTING_AFTC_1, 500));
                    commands.add(new BleCommand(HZN.BLE_KEEP_SETTING_BEFC_1, 500));
                } else if (previous_result.get(0).matches("OK\\+PIOB:1")) {
                    commands.add(new BleCommand(HZN.POWER_BUTTON_DOWN, 500));
                    commands.add(new BleCommand(HZN.BLE_KEEP_SETTING_AFTC_0, 500));
                    commands.add(new BleCommand(HZN.BLE_KEEP_SETTING_BEFC_0, 500));
                } else {
                    Log.e(TAG, "zoneContents_GridClick_TaskSteps: wrong pingback. step1:" + previous_result.get(0));
                    bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(false, TASK_ZONECONTENTS_CLICK);
                    return;
                }

                bleInstrDoer.bleCommandListApplyStep(commands, bleTaskStepCompleteListener,
                        TASK_ZONECONTENTS_CLICK, 1);
                break;
            case 2:
                // done send command
                setBattery_level(100);
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(true, TASK_ZONECONTENTS_CLICK);
                break;
            default:
                Log.e(TAG, "zoneContents_GridClick_TaskSteps: illegal step:" + current_step);
                break;
        }
    }
}
