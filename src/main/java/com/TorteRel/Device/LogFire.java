/*
 * Models a log fire: an id plus flame, burner and fan levels on top of the base Device. In the
 * zone grid its cell shows the state text, red when the state is On and gray otherwise. A grid
 * click runs a chained BLE sequence: BleInstrDoer runs each command list and reports back through
 * onBleTaskStepComplete, which sends the next step to zoneContentsGridClickTaskSteps. Step 0 wakes
 * the device and presses power twice, step 1 flips the stored state and asks for the battery, and
 * step 2 reads the battery, warns if it is low and reports completion to the listener.
 */
package com.TorteRel.Device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TorteRel.Device.BleAsyncInterface.BleAsyncTaskCompleteListener;
import com.TorteRel.Device.BleAsyncInterface.BleTaskStepCompleteListener;
import com.TorteRel.R;
import com.torvoto.commands.BleCommand;
import com.torvoto.commands.BleInstrDoer;
import com.torvoto.commands.BleInstructions;
import com.torvoto.commands.HeatAndGloCommands;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class LogFire extends Device {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Passed to every bleCommandListApplyStep call, so the replies for each step come back to this
     * object's onBleTaskStepComplete.
     */
    private BleTaskStepCompleteListener bleDeviceStepCompleteListener = this;
    /**
     * The three levels are only set and read through the accessors below; the click sequence never
     * touches them.
     */
    private int id,flame_level,burner_level,fan_level;

    public LogFire(int id, Device device) {
        super(device);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getFlameLevel() {
        return flame_level;
    }

    public int getBurnerLevel() {
        return burner_level;
    }

    public int getFanLevel() {
        return fan_level;
    }

    public void setFlameLevel(int level) {
        flame_level = level;
    }

    public void setBurnerLevel(int level) {
        burner_level = level;
    }

    public void setFanLevel(int level) {
        fan_level = level;
    }

    @Override
    public void showInAdapter(Context context, View template_parent_view) {
        super.showInAdapter(context, template_parent_view);
        TextView tvdegree = (TextView)template_parent_view.findViewById(R.id.degree);
        LinearLayout templatelayout = (LinearLayout)template_parent_view.findViewById(R.id.template);
        TextView value_textview = (TextView)template_parent_view.findViewById(R.id.value);
        value_textview.setText(getState());
        // The comparison is case-sensitive, so any state other than exactly "On", including "on",
        // shows gray. Both branches clear the degree text.
        if(getState().equals("On")){
            templatelayout.setBackgroundColor(Color.RED);
            tvdegree.setText("");
        }else{
            templatelayout.setBackgroundColor(Color.GRAY);
            tvdegree.setText("");
        }
    }

    @Override
    public void onGridClickAsynctask(Context mContext, BleInstrDoer bleInstrDoer, BleAsyncTaskCompleteListener bleAsyncTaskCompleteListener) {
        // These are stored on the object because the later steps run from callbacks and have no
        // other way to reach the context, listener and runner.
        this.mContext = mContext;
        this.bleAsyncTaskCompleteListener = bleAsyncTaskCompleteListener;
        this.bleInstrDoer = bleInstrDoer;
        // Step 0 starts with a null response, which the null check passes because the step number
        // is 0.
        onBleTaskStepComplete(TASK_ZONECONTENTS_CLICK, 0, null);
    }

    @Override
    public void onBleTaskStepComplete(String task, int task_step, ArrayList<String> response) {
        if (task.equals(TASK_ZONECONTENTS_CLICK)) {
            zoneContentsGridClickTaskSteps(task_step, response);
        } else {
            // A task other than the grid click is only logged, and the completion listener is
            // never called.
            Log.e(TAG, "onBleTaskStepComplete: illegal task index, check code");
        }
    }

    public void zoneContentsGridClickTaskSteps(int task_step, ArrayList<String> response){
        ArrayList<BleCommand> commands;
        // Any step after 0 needs a response. A null response means the previous BLE step failed,
        // so the sequence stops and the completion listener is told of the failure.
        if(task_step == 0 || response != null){
            commands = new ArrayList<BleCommand>();
        }else{
            Log.e(TAG, "zoneContentsGridClickTaskSteps: step: " + task_step);
            bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(false, TASK_ZONECONTENTS_CLICK);
            return;
        }
        switch(task_step){
            case 0:
                // Wake up the device if it is in sleepmode
                for(int i=0; i<10; i++) {
                    commands.add(new BleCommand(HeatAndGloCommands.WAKE_UP, 500L));
                }

                // Two press-and-release cycles, each a 500 ms down then a 1500 ms hold, run in
                // this order. The step number passed in is 0; the runner hands the reply back as
                // step 1.
                commands.add(new BleCommand(BleInstructions.HeatNGlo.POWER_BUTTON_DOWN, BleInstructions.HeatNGlo.INTERVAL_UP_DOWN));
                commands.add(new BleCommand(BleInstructions.HeatNGlo.POWER_BUTTON_UP, BleInstructions.HeatNGlo.INTERVAL_BUTTON_PRESS));
                commands.add(new BleCommand(BleInstructions.HeatNGlo.POWER_BUTTON_DOWN, BleInstructions.HeatNGlo.INTERVAL_UP_DOWN));
                commands.add(new BleCommand(BleInstructions.HeatNGlo.POWER_BUTTON_UP, BleInstructions.HeatNGlo.INTERVAL_BUTTON_PRESS));
                bleInstrDoer.bleCommandListApplyStep(commands, bleDeviceStepCompleteListener, TASK_ZONECONTENTS_CLICK, 0);
                break;
            case 1:
                // Only the presence of a response is checked, not its contents. The stored state
                // flips once the presses reply, and is not read back from the device.
                switchState();

                commands.add(new BleCommand(BleInstructions.CommonCommand.BATTERY_CHECKING, 500L));
                bleInstrDoer.bleCommandListApplyStep(commands, bleDeviceStepCompleteListener, TASK_ZONECONTENTS_CLICK, 1);
                break;
            case 2:
                Log.d(TAG, "onBleTaskStepComplete: " + response.get(0));
                // Only the first response line is parsed for the battery value, and the value is
                // stored before the threshold check.
                int battval = BleInstructions.extractBatteryValue(response.get(0));
                setBattery_level(battval);
                // A battery reading under 77 shows a warning. The task-complete callback runs once
                // the user presses OK or puts the dialog aside with back or an outside tap.
                if(battval < 77){
                    // The battery type named in the warning is picked from the device name.
                    String message = "THE DEVICE BATTERY IS LOW. \nPLEASE REPLACE ASAP WITH " + decideBattTypeByName(getName()) + ".";
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    dialog.setTitle("LOW BATTERY WARNING");
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(true, TASK_ZONECONTENTS_CLICK);
                        }
                    });
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface paramDialogInterface) {
                            bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(true, TASK_ZONECONTENTS_CLICK);
                        }
                    });
                    dialog.show();
                }else{
                    bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(true, TASK_ZONECONTENTS_CLICK);
                }
                break;
            default:
                // An unknown step is only logged, so the listener never hears about it.
                Log.e(TAG, "onBleTaskStepComplete: illegal task step. check code");
                break;
        }
    }

}
