/*
 * Models a blind controlled over Bluetooth LE or through a cloud post, whose movement is simulated
 * by pressing and releasing pins with AT+PIO command strings. The constructor reads the device
 * name to decide whether the pin wiring is inverted, then fills the six button strings that every
 * later command uses. Cloud and schedule calls turn those strings and the task names into JSON
 * with Gson. BLE actions run as a step machine: deviceViewAsyncTask stores the context,
 * instruction runner and completion listener, then each step sends a command list and is
 * re-entered through onBleTaskStepComplete.
 */
package com.TorteRel.Device.Blind;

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
import com.TorteRel.Device.DataGson.BlindCmdGson;
import com.TorteRel.Device.DataGson.SchBlindGson;
import com.TorteRel.Device.Device;
import com.TorteRel.R;
import com.TorteRel.Zone;
import com.TorteRel.ZoneContentsActivity;
import com.CONFIG;
import com.google.gson.Gson;
import com.torvoto.commands.BleCommand;
import com.torvoto.commands.BleInstrDoer;
import com.torvoto.commands.BleInstructions;

import java.util.ArrayList;
import java.util.HashMap;

public class Blind extends Device implements BleTaskStepCompleteListener

{

    /**
     * Task names dispatched by onBleTaskStepComplete; TASK_IDX_STOP and STOP hold the same text,
     * so either selects the stop task.
     */
    public final static String TASK_IDX_UP = "UP";

    public final static String TASK_IDX_DOWN = "DOWN";

    public final static String TASK_IDX_STOP = "STOP";

    public final static String TASK_IDX_OFF = "OFF";

    public final static String TASK_IDX_INSIDETEMPCHECK = "Task_InsideTempCheck";

    /**
     * Command names for buildCmdJson and the JSON written by getScheduleCommand for OPEN and CLOSE
     * entries.
     */
    public final static String UP = "Up";

    public final static String DOWN = "Down";

    public final static String STOP = "STOP";

    /**
     * Labels offered in the schedule drop-down, mapped back to task names by
     * getTaskIdxFromScheduleText.
     */
    public final static String TASK_IDX_SHOW_IN_SCHEDULE_UP= "OPEN";

    public final static String TASK_IDX_SHOWN_IN_SCHEDULE_DOWN= "CLOSE";

    public static String TAG = "Blind";

    private int id;

    /**
     * Set once in the constructor from the name; it decides which pin set init_BleCommand assigns.
     */
    private boolean isInverted;

    /**
     * Passed to the instruction runner so that step callbacks come back into this object.
     */
    BleTaskStepCompleteListener bleTaskStepCompleteListener = this;

    // Device name patterns whose channel wiring is inverted
    private static HashMap<String , Boolean> channelTypesInvert = new HashMap<>();

    static{

        // Any name starting with "BEC-T" counts as inverted, for example "BEC-T12".
        channelTypesInvert.put("BEC-[T](.*)",true);

    }

    /**
     * Pin commands for pressing (DOWN) and releasing (UP) each button; they stay null until
     * init_BleCommand runs, which the constructor does.
     */
    public String UP_BUTTON_UP;

    public String UP_BUTTON_DOWN;

    public String STOP_BUTTON_UP;

    public String STOP_BUTTON_DOWN;

    public String DOWN_BUTTON_UP;

    public String DOWN_BUTTON_DOWN;

    public Blind(int id, Device dev) {

        super(dev);

        this.id = id;

        // Must run before init_BleCommand because it chooses the pin set; getName must be non-null
        // here, since String.matches is called on it.
        isInverted = decideChannelInvertedByName(getName());

        init_BleCommand(isInverted);

    }

    /**
     * Returns "UP" for "OPEN" and "DOWN" for "CLOSE"; any other label is logged and yields an
     * empty string that callers need to handle.
     */
    public static String getTaskIdxFromScheduleText(String TaskShowInScheduleText){

        switch (TaskShowInScheduleText){

            case TASK_IDX_SHOW_IN_SCHEDULE_UP: return TASK_IDX_UP ;

            case TASK_IDX_SHOWN_IN_SCHEDULE_DOWN: return TASK_IDX_DOWN ;

            default:

                Log.e(TAG, "getTaskIdxFromScheduleText: "+ TaskShowInScheduleText );

                return "";

        }

    }

    /**
     * Checks the name against each pattern as a full-string regex match and returns the first
     * hit's flag; with no match the blind counts as not inverted.
     */
    public static boolean decideChannelInvertedByName(String name){

        for (String regKey : channelTypesInvert.keySet()) {

            if (name.matches(regKey)){

                return channelTypesInvert.get(regKey);

            }

        }

        return false;

    }

    @Override

    public HashMap<String, String> commandToPostParas(String input) {

        HashMap<String, String> postParas = new HashMap<>();

        postParas.put("n","CMDS.JSON");

        // Replaces a leading "BEC-" with "BC1", so "BEC-T12" becomes "BC1T12"; names without
        // "BEC-" pass through unchanged.
        postParas.put("d",this.getName().replaceAll("BEC-(.*)","BC1$1"));

        postParas.put("c",buildCmdJson(input));

        return postParas;

    }

    @Override

    public String getScheduleDeviceName() {

        return this.getName().replaceAll("BEC-(.*)","BC1$1");

    }

    /**
     * Accepts both internal task names and schedule labels: "UP" and "DOWN" pass through, while
     * "OPEN" and "CLOSE" become "Up" and "Down". Any other input is logged and the placeholder
     * text is still serialized into the JSON.
     */
    @Override

    public String getScheduleCommand(String taskIdx) {

        String task = "";

        switch (taskIdx){

            case TASK_IDX_UP: task = TASK_IDX_UP; break;

            case TASK_IDX_DOWN: task = TASK_IDX_DOWN; break;

            case TASK_IDX_SHOW_IN_SCHEDULE_UP: task = UP; break;

            case TASK_IDX_SHOWN_IN_SCHEDULE_DOWN: task = DOWN; break;

            default:

                Log.e(TAG, "getScheduleCommand: wrong task index please check code" );

                task = "unrecognized command";

        }

        SchBlindGson schBlindGson = new SchBlindGson(

                Device.decideJsonTypeByName(getName()),

                getChannel(),task);

        return new Gson().toJson(schBlindGson);

    }

    /**
     * Builds the cloud command JSON with the phone UUID, device name, JSON type and a fixed vendor
     * label. Only "Up" and "Down" add a command list; other inputs such as "STOP" serialize the
     * object with no command set.
     */
    public String buildCmdJson(String input){

        final String BECKER = "Becker";

        Log.e(TAG, "buildCmdJson: check CONFIG UUID: "+ CONFIG.MOBILE_INFO.UUID );

        BlindCmdGson blindCmd = new BlindCmdGson(CONFIG.MOBILE_INFO.UUID, getName(),

                Device.decideJsonTypeByName(getName()),

                BECKER, 1);

        switch (input){

            case UP:

                // Each list holds a press at 0.0 and a release at 0.5, each paired with the reply
                // it expects. On a non-inverted blind, for example, the Up press is AT+PIO20 and
                // pairs with OK+PIO2:0.
                blindCmd.setCommand(1,"Up",2).

                        appendCmdList(0.0, UP_BUTTON_DOWN,

                                produceRplBasedCmd(UP_BUTTON_DOWN)).

                        appendCmdList(0.5, UP_BUTTON_UP,

                                produceRplBasedCmd(UP_BUTTON_UP));

                break;

            case DOWN:

                blindCmd.setCommand(1,"Down",2).

                        appendCmdList(0.0, DOWN_BUTTON_DOWN,

                                produceRplBasedCmd(DOWN_BUTTON_DOWN)).

                        appendCmdList(0.5,DOWN_BUTTON_UP,

                                produceRplBasedCmd(DOWN_BUTTON_UP));

                break;

        }

        Gson gson = new Gson();

        Log.d(TAG, "buildCmdJson : "+ gson.toJson(blindCmd));

        return gson.toJson(blindCmd);

    }

    // Maps an AT+PIO command to the OK+PIO reply expected from the device
    private String produceRplBasedCmd(String cmd){

        // Any one-character pin with state 0 or 1 matches, as the BLE replies do, so both the
        // normal pins 2 to 4 and the inverted B, A and 9 get their reply.
        String reg = "AT\\+PIO(.)([01])";

        // matches needs the whole string to fit, so "AT+PIO20" gives "OK+PIO2:0", while a
        // null-free string of any other shape returns the literal text "regex error".
        if(cmd.matches(reg)){

            String rpl = cmd.replaceAll(reg,"OK+PIO$1:$2");

            Log.d(TAG, "produceRplBasedCmd :Regex :"+ cmd);

            return rpl;

        } else return "regex error";

    }

    @Override

    public void showInAdapter(Context context, View convertView) {

        // The base class fills the shared row first, then this method hides the temperature,
        // value, battery and info views that a blind does not use.
        super.showInAdapter(context,convertView);

        TextView degToShow = (TextView) convertView.findViewById(R.id.degree);

        TextView valueToShow = (TextView) convertView.findViewById(R.id.value);

        TextView typeToShow = (TextView)convertView.findViewById(R.id.type);

        TextView desToShow = (TextView)convertView.findViewById(R.id.description);

        ImageView img_infoList = (ImageView)convertView.findViewById(R.id.info_list);

        ImageView img_devtype = (ImageView)convertView.findViewById(R.id.deviceType);

        ImageView img_indicator = (ImageView)convertView.findViewById(R.id.indicator);

        ImageView img_batterylev=(ImageView)convertView.findViewById(R.id.img_battery_level);

        img_devtype.setVisibility(View.VISIBLE);

        img_indicator.setVisibility(View.INVISIBLE);

        img_batterylev.setVisibility(View.INVISIBLE);

        img_infoList.setVisibility(View.INVISIBLE);

        degToShow.setVisibility(View.INVISIBLE);

        valueToShow.setVisibility(View.INVISIBLE);

        Typeface customFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");

        typeToShow.setTypeface(customFont);

        desToShow.setTypeface(customFont);

        // The rounded black background is rebuilt on each bind, so recycled rows never keep
        // another device's styling.
        GradientDrawable gd = new GradientDrawable();

        gd.setCornerRadius(12);

        gd.setColor(context.getResources().getColor(R.color.Black));

        LinearLayout layout=(LinearLayout)convertView.findViewById(R.id.template);

        layout.setBackground(gd);

    }

    @Override

    public void toDeviceActivity(Context context, ZoneContentsActivity zoneContentsActivity, Zone zone) {

        Intent i = new Intent(context, BlindActivity.class);

        // The intent carries a Device built from this one rather than the Blind itself, plus the
        // zone and the current connection mode.
        i.putExtra("Device", new Device(this));

        i.putExtra("Zone",zone);

        System.out.println("SSS Current connection mdoe is "+ zoneContentsActivity.currentConnectionMode);

        i.putExtra("Connection mode",zoneContentsActivity.currentConnectionMode);

        // Local BLE is flagged available only when the device is connected and the cloud flag is
        // 0, and unavailable when it is disconnected and the flag is 1. Every other combination
        // leaves the extra unset and only logs.
        if(this.isConnected()&&this.isCloudInternetConnected()==0){

            i.putExtra("IS BLE Available",true);

        } else if (!this.isConnected()&&this.isCloudInternetConnected()==1){

            i.putExtra("IS BLE Available",false);

        } else {

            Log.e(TAG, "SSS toDeviceActivity something wrong with scan function."  );

            System.out.println("SSS toDeviceActivity something wrong with scan function.");

        }

        zoneContentsActivity.startActivity(i);

    }

    @Override

    public ArrayList<String> getAvailScheduleOptions() {

        ArrayList<String> dropDownContent = new ArrayList<String>();

        dropDownContent.add(TASK_IDX_SHOW_IN_SCHEDULE_UP);

        dropDownContent.add(TASK_IDX_SHOWN_IN_SCHEDULE_DOWN);

        return dropDownContent;

    }

    public int getId() {

        return id;

    }

    public void setId(int id) {

        this.id = id;

    }

    /**
     * Non-inverted blinds drive pins 2, 3 and 4 and send 0 to press and 1 to release; inverted
     * blinds use pins B, A and 9 with the levels swapped. Both branches for non-inverted names
     * currently assign identical strings.
     */
    public void init_BleCommand(Boolean isInverted){

        if(isInverted==false){

            String names[] = this.getName().split("-");

            Log.d("test",names[0]);

            if(names[0].equals("BND")){

                UP_BUTTON_UP = "AT+PIO21";

                UP_BUTTON_DOWN = "AT+PIO20";

                STOP_BUTTON_UP = "AT+PIO31";

                STOP_BUTTON_DOWN = "AT+PIO30";

                DOWN_BUTTON_UP = "AT+PIO41";

                DOWN_BUTTON_DOWN = "AT+PIO40";

            }else{

                UP_BUTTON_UP = "AT+PIO21";

                UP_BUTTON_DOWN = "AT+PIO20";

                STOP_BUTTON_UP = "AT+PIO31";

                STOP_BUTTON_DOWN = "AT+PIO30";

                DOWN_BUTTON_UP = "AT+PIO41";

                DOWN_BUTTON_DOWN = "AT+PIO40";

            }

        }else{

            UP_BUTTON_UP = "AT+PIOB0";

            UP_BUTTON_DOWN = "AT+PIOB1";

            STOP_BUTTON_UP = "AT+PIOA0";

            STOP_BUTTON_DOWN = "AT+PIOA1";

            DOWN_BUTTON_UP = "AT+PIO90";

            DOWN_BUTTON_DOWN = "AT+PIO91";

        }

    }

    /**
     * Must be called before any step runs, because the step methods and the failure path use the
     * runner, context and listener it stores. Calling onBleTaskStepComplete with step 0 starts the
     * chosen task.
     */
    @Override

    public void deviceViewAsyncTask(Context context, final BleInstrDoer is,

                                    final BleAsyncTaskCompleteListener apm, String actionNameInput) {

        mContext = context;

        bleInstrDoer = is;

        bleAsyncTaskCompleteListener = apm;

        onBleTaskStepComplete(actionNameInput,0,null);

    }

    @Override

    public void onBleTaskStepComplete(String CallBkActionNameinput, int stepIdx, ArrayList<String> values) {

        // The base class sees every callback before this class dispatches it.
        super.onBleTaskStepComplete(CallBkActionNameinput, stepIdx, values);

        Log.d(TAG, "onBleTaskStepComplete : "+ CallBkActionNameinput + ";"+ stepIdx +" ;");

        // Maps the action name to a handler index, and -1 marks an unknown name. For example,
        // "DOWN" gives 3, which runs BleDOWNTaskSteps.
        int caseIdx=-1;

        switch(CallBkActionNameinput) {

            case TASK_IDX_INSIDETEMPCHECK:

                caseIdx=0;

                break;

            case TASK_IDX_UP:

                caseIdx=1;

                break;

            case TASK_IDX_STOP:

                caseIdx=2;

                break;

            case TASK_IDX_DOWN:

                caseIdx=3;

                break;

            case TASK_IDX_OFF:

                caseIdx=4;

                break;

        }

        switch(caseIdx) {

            case 0: bleInsideTempCheckSteps(stepIdx, values);break;

            case 1: BleUPTaskSteps(stepIdx, values);break;

            case 2: BleSTOPTaskSteps(stepIdx, values);break;

            case 3: BleDOWNTaskSteps(stepIdx, values);break;

            case 4: bleOffTaskSteps(stepIdx, values);break;

            default:

                Log.e(TAG, "onBleTaskStepComplete: illegal task index: "+CallBkActionNameinput);

                // An unknown action ends at once with a failed result, so the listener is still
                // told that the task is over.
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(false,CallBkActionNameinput);

        }

    }

    /**
     * Step 0 sends the Up press and release followed by a temperature query, all under the action
     * name "UP"; step 1 reports success as the UP task.
     */
    public void bleOffTaskSteps(int stepIdx, ArrayList<String> values) {

        ArrayList<BleCommand> cmdList = new ArrayList<BleCommand>();

        switch(stepIdx) {

            case 0:

                cmdList.add(new BleCommand(UP_BUTTON_DOWN, 500));

                cmdList.add(new BleCommand(UP_BUTTON_UP, 250));

                cmdList.add(new BleCommand("AT+TEMP?", 500));

                bleInstrDoer.bleCommandListApplyStep(cmdList, this.bleTaskStepCompleteListener, "UP",0);

                break;

            case 1:

                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(true,TASK_IDX_UP);

                break;

            default: Log.e(TAG, "BleUPTaskSteps: illegal step: "+ stepIdx);

        }

    }

    /**
     * Step 0 sends a single temperature query; step 1 handles the result in values, which is null
     * when no reply was read.
     */
    public void bleInsideTempCheckSteps(int stepIdx, ArrayList<String> values) {

        ArrayList<BleCommand> cmdList = new ArrayList<BleCommand>();

        switch(stepIdx) {

            case 0:

                cmdList.add(new BleCommand("AT+TEMP?", 500));

                bleInstrDoer.bleCommandListApplyStep(cmdList, bleTaskStepCompleteListener, TASK_IDX_INSIDETEMPCHECK,0);

                break;

            case 1:

                // Completion is reported before the reply is checked; it counts as success only
                // when a reply was read.
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(values != null, TASK_IDX_INSIDETEMPCHECK);

                if (values == null) {

                    Toast.makeText(mContext,"Failed to read Blind " +

                            " remote Inside Temperature values.", Toast.LENGTH_SHORT).show();

                } else {

                    // Only the first reply string is parsed, so values must hold at least one
                    // entry.
                    BleInstructions.extractInsideTempValue(values.get(0));

                }

                break;

            default: Log.e(TAG, "bleBattCheckSteps illegal step:"+stepIdx);

        }

    }

    /**
     * Step 0 queues the press, with 500 as the second BleCommand argument, then the release with
     * 250, and hands the list to the runner as the UP task. Step 1 reports success without
     * inspecting values.
     */
    public void BleUPTaskSteps(int stepIdx, ArrayList<String> values) {

        ArrayList<BleCommand> cmdList = new ArrayList<BleCommand>();

        switch(stepIdx) {

            case 0:

                cmdList.add(new BleCommand(UP_BUTTON_DOWN, 500));

                cmdList.add(new BleCommand(UP_BUTTON_UP, 250));

                bleInstrDoer.bleCommandListApplyStep(cmdList, this.bleTaskStepCompleteListener, TASK_IDX_UP,0);

                break;

            case 1:

                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(true,TASK_IDX_UP);

                break;

            default: Log.e(TAG, "BleUPTaskSteps: illegal step: "+ stepIdx);

        }

    }

    /**
     * Same press-then-release pattern as the Up task, using the stop pin strings.
     */
    public void BleSTOPTaskSteps(int stepIdx, ArrayList<String> values) {

        ArrayList<BleCommand> cmdList = new ArrayList<BleCommand>();

        switch(stepIdx) {

            case 0:

                cmdList.add(new BleCommand(STOP_BUTTON_DOWN, 500));

                cmdList.add(new BleCommand(STOP_BUTTON_UP, 250));

                bleInstrDoer.bleCommandListApplyStep(cmdList, bleTaskStepCompleteListener, TASK_IDX_STOP,0);

                break;

            case 1:

                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(true,TASK_IDX_STOP);

                break;

            default: Log.e(TAG, "BleSTOPTaskSteps: illegal step: "+ stepIdx);

        }

    }

    /**
     * Same press-then-release pattern as the Up task, using the down pin strings.
     */
    public void BleDOWNTaskSteps(int stepIdx, ArrayList<String> values) {

        ArrayList<BleCommand> cmdList = new ArrayList<BleCommand>();

        switch(stepIdx) {

            case 0:

                cmdList.add(new BleCommand(DOWN_BUTTON_DOWN, 500));

                cmdList.add(new BleCommand(DOWN_BUTTON_UP, 250));

                bleInstrDoer.bleCommandListApplyStep(cmdList, bleTaskStepCompleteListener, TASK_IDX_DOWN,0);

                break;

            case 1:

                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(true,TASK_IDX_DOWN);

                break;

            default: Log.e(TAG, "BleDOWNTaskSteps: illegal step: "+ stepIdx);

        }

    }

}
