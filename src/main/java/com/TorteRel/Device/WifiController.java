/*
 * Models a hub controller device that is driven over BLE commands and cloud posts, and draws its
 * own row in a device list. The constructor matches the device name against a regex table to
 * decide whether the channel is inverted, then picks the matching set of pin command strings.
 * deviceViewAsyncTask stores the context, command runner and completion listener in inherited
 * fields and starts a task at step 0 through onBleTaskStepComplete. That method routes the task
 * flag to a step method, where step 0 sends commands and step 1 reports the result to the
 * listener. Wi-Fi credentials live in static fields that every instance shares, and they must be
 * set before the connect task runs.
 */
package com.TorteRel.Device;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TorteRel.Device.BleAsyncInterface.BleAsyncTaskCompleteListener;
import com.TorteRel.Device.BleAsyncInterface.BleTaskStepCompleteListener;
import com.TorteRel.R;
import com.TorteRel.Zone;
import com.TorteRel.ZoneContentsActivity;
import com.torvoto.commands.BleCommand;
import com.torvoto.commands.BleInstrDoer;
import com.torvoto.commands.BleInstructions;

import java.util.ArrayList;
import java.util.HashMap;

public class WifiController extends Device implements BleTaskStepCompleteListener {
    public static String TAG = "WifiController";
    /**
     * Passed to the command runner as the callback target, so step completions come back to this
     * object's onBleTaskStepComplete.
     */
    BleTaskStepCompleteListener bleTaskStepCompleteListener = this;

    /**
     * Shared by all instances and read only when the WIFIHUB task builds its connect command, so
     * they must be set before that task starts.
     */
    public static String WIFI_SSID = null;
    public static String WIFI_SSID_PASSWORD = null;

    /**
     * Maps name regexes to an inverted flag; a key must match the whole name, so BEC-T12 matches
     * but XBEC-T12 does not.
     */
    private static HashMap<String, Boolean> channelTypesInvert = new HashMap<> ();
    static {
        channelTypesInvert.put("BEC-[T](.*)", true);
    }

    /**
     * Set once in the constructor; selects which pin command set init_BleCommand assigns.
     */
    private boolean isInverted;

    public static final String STOP = "STOP";
    public static final String UP = "Up";
    public static final String DOWN = "Down";

    public static final String TASK_IDX_INSIDETEMPCHECK = "Task_InsideTempCheck";
    public static final String TASK_IDX_STOP = "STOP";
    public static final String TASK_IDX_UP = "UP";
    public static final String TASK_IDX_DOWN = "DOWN";

    public static final String TASK_IDX_ScanWifiHub = "SCANWIFIHUB";
    public static final String TASK_IDX_WifiHub = "WIFIHUB";

    /**
     * Labels shown in the schedule UI; getTaskIdxFromScheduleText maps them back to the UP and
     * DOWN task indexes.
     */
    public static final String TASK_IDX_SHOW_IN_SCHEDULE_UP = "OPEN";
    public static final String TASK_IDX_SHOWN_IN_SCHEDULE_DOWN = "CLOSE";


//////////////////////////ble command strings//////////////////////////////////////////////

    public String UP_BUTTON_UP;
    /**
     * Each button has a press string (the _BUTTON_DOWN field) and a release string (the _BUTTON_UP
     * field), and the constructor fills all six through init_BleCommand.
     */
    public String UP_BUTTON_DOWN;
    public String STOP_BUTTON_UP;
    public String STOP_BUTTON_DOWN;
    public String DOWN_BUTTON_UP;
    public String DOWN_BUTTON_DOWN;

    /**
     * WIFI_SCAN_NETWORK and WIFI_CONNECT stay null until step 0 of the scan task or the connect
     * task assigns them.
     */
    public  String CHECK_Power_BTN_STATUS = null;
    public  String WIFI_CONNECT = null;
    public  String  WIFI_SCAN_NETWORK = null;
    ///////////////////////ble command strings//////////////////////////////////////////////

    private int id; // plugin number of a hub

    /**
     * The name comes from the Device passed to super, so isInverted and the command strings depend
     * on it; id plays no part in either.
     */
    public WifiController(int id, Device device){
        super(device);
        this.id = id;

        isInverted = decideChannelInvertedByName(getName());
        init_BleCommand(isInverted);

    }

    /**
     * Inverse of getAvailScheduleOptions: OPEN gives UP and CLOSE gives DOWN. Any other text is
     * logged and yields an empty string, and a null text throws, as a switch on a null String
     * does.
     */
    public static String getTaskIdxFromScheduleText(String showText){
        switch (showText) {
            case TASK_IDX_SHOW_IN_SCHEDULE_UP:
                return TASK_IDX_UP;
            case TASK_IDX_SHOWN_IN_SCHEDULE_DOWN:
                return TASK_IDX_DOWN;
            default:
                Log.e(TAG, "getTaskIdxFromScheduleText: "+ showText );
                return "";
        }
    }

    /**
     * Returns the flag of the first key whose regex matches the whole name, else false. Example:
     * BEC-T5 matches BEC-[T](.*) and gives true, while BEC-R5 and HUB-5 give false.
     */
    public static boolean decideChannelInvertedByName(String name){
        for(String key : channelTypesInvert.keySet()){
            if ( name.matches(key) )
                return channelTypesInvert.get(key);
        }
        return false;
    }

    // builds the post parameters of a cloud command request for this device
    @Override
    public HashMap<String, String> commandToPostParas(String urlLeftAfterSplit){
        // The urlLeftAfterSplit argument does not affect the result; only the device name does.
        HashMap<String, String> result = new HashMap<>();

        // first set the constant para n
        result.put("n","CMDS.JSON");

        // then transform the identifier to the format used in cloud
        String transformedMacAdr = getName().replaceAll("BEC-(.*)","BC1$1");
        // The replaceAll swaps the BEC- prefix for BC1, so BEC-T12 becomes BC1T12; a name without
        // BEC- passes through unchanged.
        result.put("d", transformedMacAdr);

        return result;
    }

    @Override
    public String getScheduleDeviceName() {

        // Same BEC- to BC1 rewrite as the d post parameter, so schedules and cloud commands name
        // the device the same way.
        return getName().replaceAll("BEC-(.*)","BC1$1");

    }

    // convert the command like AT+PIOA1 to the reply format like OK+PIOA:1 just as used to process the MQTT command
    private String produceRplBasedCmd( String cmdInAt){
        // Returned as-is when the input is not a one-pin command on pin B, A, 9 or 8 with level 0
        // or 1. Example: AT+PIOA1 becomes OK+PIOA:1, while AT+PIO21 gives regex error because 2 is
        // outside the pin class.
        String rplCmd = "regex error";
        if (cmdInAt.matches("AT\\+PIO([BA98])([01])")) {
            rplCmd = cmdInAt.replaceAll("AT\\+PIO([BA98])([01])","OK+PIO$1:$2");
            Log.d(TAG, "produceRplBasedCmd :Regex :"+cmdInAt);
        }
        return rplCmd;
    }

    // following are overrides of Device methods
    @Override
    public void showInAdapter(Context mContext, View rowView){
        // The base class fills the shared row first; the lines below then hide the widgets this
        // device does not use and restyle the row.
        super.showInAdapter(mContext, rowView);
        LinearLayout linearLayout = (LinearLayout)rowView.findViewById(R.id.template);

        TextView degree = (TextView)rowView.findViewById(R.id.degree);
        TextView value = (TextView)rowView.findViewById(R.id.value);
        TextView type = (TextView)rowView.findViewById(R.id.type);
        TextView desc = (TextView)rowView.findViewById(R.id.description);
        ImageView infoList = (ImageView)rowView.findViewById(R.id.info_list);
        ImageView deviceType = (ImageView)rowView.findViewById(R.id.deviceType);
        ImageView indic = (ImageView)rowView.findViewById(R.id.indicator);
        ImageView battIcon =  (ImageView)rowView.findViewById(R.id.img_battery_level);

        deviceType.setVisibility(View.VISIBLE);
        indic.setVisibility(View.INVISIBLE);
        battIcon.setVisibility(View.INVISIBLE);
        infoList.setVisibility(View.INVISIBLE);
        degree.setVisibility(View.INVISIBLE);
        value.setVisibility(View.INVISIBLE);

        // The font is loaded from assets on every call, so once per row that is bound.
        Typeface  font = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Regular.ttf");
        type.setTypeface(font);
        desc.setTypeface(font);

        // Rounded black background with a corner radius of 12 pixels.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(12);
        gradientDrawable.setColor(mContext.getResources().getColor(R.color.Black));

        linearLayout.setBackground(gradientDrawable);
    }
    @Override
    public void toDeviceActivity(Context mContext, ZoneContentsActivity zoneActivity, Zone parentZone) {
        Intent newIntent = new Intent(mContext, WifiControllerActivity.class);
        // The extra is a plain Device built from this one, so the receiving activity gets the base
        // type rather than a WifiController.
        newIntent.putExtra("Device", new Device(this));
        newIntent.putExtra("Zone", parentZone);
        zoneActivity.startActivity(newIntent);
    }

    @Override
    public ArrayList<String> getAvailScheduleOptions(){
        // These two labels are the only schedule texts that getTaskIdxFromScheduleText accepts.
        ArrayList<String> result = new ArrayList<>();
        result.add(TASK_IDX_SHOW_IN_SCHEDULE_UP);
        result.add(TASK_IDX_SHOWN_IN_SCHEDULE_DOWN);
        return result;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    /**
     * On non-inverted channels the press strings end in 0 and the release strings end in 1, on
     * pins 2, 3 and 4. Inverted channels use pins B, A and 9 with the last digit swapped, so for
     * BEC-T1 pressing UP sends AT+PIOB1. The Boolean is unboxed, so it must not be null.
     */
    public void init_BleCommand(Boolean Inverted)
    {
        if(!Inverted){
          // Takes the text before the first hyphen, giving HUB for HUB-07; both branches assign
          // the same strings.
          String newName= getName().split("-")[0];

          Log.d("test", newName);
            if(newName.equals("HUB"))
            {  //New Hub Commands
                UP_BUTTON_UP = "AT+PIO21";
                UP_BUTTON_DOWN = "AT+PIO20";

                STOP_BUTTON_UP = "AT+PIO31";
                STOP_BUTTON_DOWN = "AT+PIO30";

                DOWN_BUTTON_UP = "AT+PIO41";
                DOWN_BUTTON_DOWN = "AT+PIO40";

            }
            else {//Old Hub Commands
                UP_BUTTON_UP = "AT+PIO21";
                UP_BUTTON_DOWN = "AT+PIO20";

                STOP_BUTTON_UP = "AT+PIO31";
                STOP_BUTTON_DOWN = "AT+PIO30";

                DOWN_BUTTON_UP = "AT+PIO41";
                DOWN_BUTTON_DOWN = "AT+PIO40";
            }
        }
        else{
            UP_BUTTON_UP = "AT+PIOB0";
            UP_BUTTON_DOWN = "AT+PIOB1";

            STOP_BUTTON_UP = "AT+PIOA0";
            STOP_BUTTON_DOWN = "AT+PIOA1";

            DOWN_BUTTON_UP = "AT+PIO90";
            DOWN_BUTTON_DOWN = "AT+PIO91";
        }

    }

    @Override
    public void deviceViewAsyncTask(Context mContext, BleInstrDoer bleInstrDoer, BleAsyncTaskCompleteListener bleAsyncTaskCompleteListener, String taskFlag){
        // These inherited fields must be set before step 0, because the step methods read them
        // when they send commands and report completion.
        this.mContext = mContext;
        this.bleInstrDoer = bleInstrDoer;
        this.bleAsyncTaskCompleteListener = bleAsyncTaskCompleteListener;
        // Starts the task by calling the dispatcher directly with step 0 and no responses.
        this.onBleTaskStepComplete(taskFlag,0,null);

    }

    @Override //BleTaskStepCompleteListener
    public void onBleTaskStepComplete(String doCommandTaskIdx, int stepIdx, ArrayList<String> responses){
        // The base class handles the step first; this override then routes by task flag.
        super.onBleTaskStepComplete(doCommandTaskIdx, stepIdx, responses);
        Log.d(TAG, "onBleTaskStepComplete : "+ doCommandTaskIdx+ ";" + stepIdx+" ;");
        // Only SCANWIFIHUB and WIFIHUB are routed; any other flag, UP, DOWN, STOP and the
        // temperature check included, is reported to the listener as failed.
        switch (doCommandTaskIdx){

            case TASK_IDX_ScanWifiHub:
                BleSCANWIFITaskSteps(stepIdx, responses);
                break;
            case TASK_IDX_WifiHub:
                BleWIFITaskSteps(stepIdx, responses);
                break;
            default:
                Log.e(TAG, "onBleTaskStepComplete: illegal task index: "+ doCommandTaskIdx);
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(false, doCommandTaskIdx);
        }
    }

/**
 * Step 0 sends the inside-temperature command. Step 1 always reports success and shows a toast
 * only when responses is null.
 */
public void bleInsideTempCheckSteps(int stepIdx, ArrayList<String> responses) {

    ArrayList<BleCommand> commands = new ArrayList<> (  );

    switch (stepIdx) {
        case 0:
                    commands.add(new BleCommand(BleInstructions.CommonCommand.INSIDE_TEMP_CHECKING, 500));
            bleInstrDoer.bleCommandListApplyStep(commands, bleTaskStepCompleteListener, TASK_IDX_INSIDETEMPCHECK, 0);
            break;
        case 1:
            bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(true, TASK_IDX_INSIDETEMPCHECK);
            if(responses == null)
                Toast.makeText(mContext, "Failed to read WifiController  remote Inside Temperature values.", Toast.LENGTH_SHORT).show();
            break;
        default:
            Log.e(TAG, "bleBattCheckSteps illegal step:"+stepIdx);
    }
}


    /**
     * Simulates a button press: step 0 sends the press string and then the release string in one
     * list, so the release follows the press. Step 1 reports success without checking responses.
     */
    public void BleUPTaskSteps(int stepIdx, ArrayList<String> responses) {

        ArrayList<BleCommand> commands = new ArrayList<> (  );

        switch (stepIdx) {
            case 0:
                commands.add(new BleCommand(UP_BUTTON_DOWN, 500));
                commands.add(new BleCommand(UP_BUTTON_UP, 250));
                bleInstrDoer.bleCommandListApplyStep(commands, bleTaskStepCompleteListener, TASK_IDX_UP, 0);
                break;
            case 1:
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(true, TASK_IDX_UP);

                break;
            default:
                Log.e(TAG, "BleUPTaskSteps: illegal step: " + stepIdx);

        }

    }

    /**
     * Same press-then-release pattern as BleUPTaskSteps, on the STOP strings.
     */
    public void BleSTOPTaskSteps(int stepIdx, ArrayList<String> responses) {

        ArrayList<BleCommand> commands = new ArrayList<> (  );

        switch (stepIdx) {
            case 0:
                commands.add(new BleCommand(STOP_BUTTON_DOWN, 500));
                commands.add(new BleCommand(STOP_BUTTON_UP, 250));
                bleInstrDoer.bleCommandListApplyStep(commands, bleTaskStepCompleteListener, TASK_IDX_STOP, 0);
                break;
            case 1:
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(true, TASK_IDX_STOP);

                break;
            default:
                Log.e(TAG, "BleSTOPTaskSteps: illegal step: " + stepIdx);

        }

    }


    /**
     * Same pattern on the DOWN strings; swapping the two commands would end the sequence on the
     * press string.
     */
    public void BleDOWNTaskSteps(int stepIdx, ArrayList<String> responses) {

        ArrayList<BleCommand> commands = new ArrayList<> (  );

        switch (stepIdx) {
            case 0:
                commands.add(new BleCommand(DOWN_BUTTON_DOWN, 500));
                commands.add(new BleCommand(DOWN_BUTTON_UP, 250));
                bleInstrDoer.bleCommandListApplyStep(commands, bleTaskStepCompleteListener, TASK_IDX_DOWN, 0);
                break;
            case 1:
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(true, TASK_IDX_DOWN);

                break;
            default:
                Log.e(TAG, "BleDOWNTaskSteps: illegal step: " + stepIdx);

        }

    }

    /**
     * Step 0 stores the scan command in WIFI_SCAN_NETWORK and sends it. Step 1 always reports
     * success and hands the raw responses, which may be null, to the listener.
     */
    public void BleSCANWIFITaskSteps(int stepIdx, ArrayList<String> responses) {

        ArrayList<BleCommand> commands = new ArrayList<> (  );

        switch (stepIdx) {
            case 0:
                WIFI_SCAN_NETWORK ="SCANXXXXXXXXXXXXXXXX";

                commands.add(new BleCommand(WIFI_SCAN_NETWORK, 250));
                bleInstrDoer.bleCommandListApplyStep(commands, bleTaskStepCompleteListener, TASK_IDX_ScanWifiHub, 0);
                break;
            case 1:
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(true, TASK_IDX_ScanWifiHub, responses);

                break;
            default:
                Log.e(TAG, "BleDOWNTaskSteps: illegal step: " + stepIdx);

        }

    }


    /**
     * Step 0 builds the connect command from the shared static credentials. Step 1 counts the task
     * as successful only when responses is non-null, without checking their content.
     */
    public void BleWIFITaskSteps(int stepIdx, ArrayList<String> responses) {

        ArrayList<BleCommand> commands = new ArrayList<> (  );
        boolean retFlag = false;
        switch (stepIdx) {
            case 0:
               // Example: SSID Home and password abcd give WFC->>Home<<->>abcd<<-WFC; a field left
               // null appears as the text null between the markers.
               WIFI_CONNECT= "WFC->>"+WIFI_SSID +"<<->>"+WIFI_SSID_PASSWORD+"<<-WFC";

                BleCommand mbleCommand = new BleCommand(WIFI_CONNECT, 250);
                // Unlike the other tasks, this sends one command through sendIndividualBleCommands
                // and passes the current step index, 0.
                bleInstrDoer.sendIndividualBleCommands(mbleCommand, bleTaskStepCompleteListener, TASK_IDX_WifiHub, stepIdx);
                break;
            case 1:
                if(responses != null)
                    retFlag = true;
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(retFlag, TASK_IDX_WifiHub);

                break;
            default:
                Log.e(TAG, "BleDOWNTaskSteps: illegal step: " + stepIdx);

        }

    }
}
