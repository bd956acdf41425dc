/*
 * Drives a multi-channel blind remote over BLE and through a JSON post. Static regex tables map a
 * device name to a channel count and to button-inversion, signal-flashing and ADC flags. The
 * constructor uses the inversion flag to choose which AT+PIO strings mean press and release for
 * each button. BLE tasks arrive through onBleTaskStepComplete. Channel tasks fill the shared
 * bleCommands list with channel-select presses. An UP, DOWN or STOP task at step 0 then appends
 * its own press and sends the list, and at step 1 it reports completion and clears the list. The
 * schedule and post paths build Gson JSON from the same button strings and command names.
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

import com.TorteRel.Device.DataGson.BlindCmdGson;
import com.TorteRel.Device.DataGson.SchBlindGson;
import com.TorteRel.Device.Device;
import com.TorteRel.R;
import com.TorteRel.Zone;
import com.TorteRel.ZoneContentsActivity;
import com.CONFIG;
import com.google.gson.Gson;
import com.torvoto.commands.BleCommand;
import com.torvoto.commands.BleInstructions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BlindMultiChannel extends Device {
	private static final String TAG = "BlindMultiChannel";

    public static final String TASK_IDX_INSIDETEMPCHECK = "Task_InsideTempCheck";
    public static final String TASK_IDX_UP = "UP";
    public static final String TASK_IDX_DOWN = "DOWN";
    public static final String TASK_IDX_STOP = "STOP";
    
    /**
     * UP and DOWN ("Up", "Down") are command names that buildCmdJson switches on and that
     * getScheduleCommand produces. The TASK_IDX values ("UP", "DOWN") instead select BLE tasks in
     * onBleTaskStepComplete, so the two sets are not interchangeable even though STOP and
     * TASK_IDX_STOP share "STOP".
     */
    public static final String UP = "Up";
    public static final String DOWN = "Down";
    public static final String STOP = "STOP";
    public static final String TASK_IDX_CHANNEL_BTN1 = "CHANNELBTN1";
    public static final String TASK_IDX_CHANNEL_BTN2 = "CHANNELBTN2";
    public static final String TASK_IDX_CHANNEL_BTN3 = "CHANNELBTN3";
    public static final String TASK_IDX_CHANNEL_BTN4 = "CHANNELBTN4";
    public static final String TASK_IDX_CHANNEL_BTN5 = "CHANNELBTN5";
    public static final String TASK_IDX_CHANNEL_BTN_ALL = "CHANNELBTNALL";
    public static final String TASK_IDX_CHANNEL_CUSTOM_BTN = "CHANNELCUSBTN";
    public static final String TASK_IDX_CHANNEL_LONG_BTN1 = "CHANNELLONGBTN1";

    public static final String CHANNELBTN1 = "ChannelBtn1";
    public static final String CHANNELBTN2 = "ChannelBtn2";
    public static final String CHANNELBTN3 = "ChannelBtn3";
    public static final String CHANNELBTN4 = "ChannelBtn4";
    public static final String CHANNELBTN5 = "ChannelBtn5";
    public static final String CHANNELBTNALL = "ChannelBtnAll";
    /**
     * Static, so every instance shares one custom channel selection. BleChannelCusBtnTaskSteps
     * sorts it in place, and the UP, DOWN and STOP step 0 read it.
     */
    public static final List<String> channel_arr = new ArrayList<>();

    /**
     * Built across several calls. Channel tasks and BleChannelCusBtnTaskSteps clear and refill it,
     * a movement task's step 0 appends its press and sends it, and step 1 clears it. When
     * channel_arr is empty, whatever a channel task left here is sent ahead of the next movement
     * press.
     */
    ArrayList<BleCommand> bleCommands = new ArrayList<>();
    // BleCommand commands
    public String CHANNEL_BUTTON_UP;
    public String CHANNEL_BUTTON_DOWN;
    public String CHANNEL_RESET_BUTTON_UP;
    public String CHANNEL_RESET_BUTTON_DOWN;

    /**
     * For each button, the *_DOWN string is the press and the *_UP string the release;
     * init_BleCommand fills all ten.
     */
    public String UP_BUTTON_UP;
    public String UP_BUTTON_DOWN;
    public String STOP_BUTTON_UP;
    public String STOP_BUTTON_DOWN;
    public String DOWN_BUTTON_UP;
    public String DOWN_BUTTON_DOWN;
    /**
     * Given to the constructor and exposed through getId and setId; nothing else in this class
     * reads it.
     */
    private int id;



    private boolean isSignalFlashing;
    private boolean isInvertedADCValue;
    private boolean isInvertedButton;
    /**
     * Not assigned by the constructor, so it stays 0 until setChannel_num; buildCmdJson sends
     * whatever value it holds.
     */
    private int channel_num;
    /**
     * Keys are regexes tested against the whole name with String.matches, so "BEC-E12" matches
     * "BEC-E(.*)" and yields 5. The prefixes don't overlap, so HashMap's unspecified iteration
     * order can't change which entry wins.
     */
    private static HashMap<String, Integer> channelTypesNum = new HashMap<>();
    static{
        channelTypesNum.put("BEC-D(.*)", 4);
        channelTypesNum.put("BEC-U(.*)", 4);

        channelTypesNum.put("BEC-E(.*)", 5);
        channelTypesNum.put("BEC-F(.*)", 6);



        //TEST
        channelTypesNum.put("Demo(.*)", 5);
        channelTypesNum.put("BND-M(.*)", 6);
    }


    /**
     * D, E and F models are not inverted and U models are; any other name falls through to the
     * false default in decideChannelInvertedByName.
     */
    private static HashMap<String, Boolean> channelTypesInvert = new HashMap<>();
    static{
        channelTypesInvert.put("BEC-[DEF](.*)", false);
        channelTypesInvert.put("BEC-[U](.*)", true);
    }


    /**
     * Both flashing and ADC tables mark only BEC-D and BEC-U names true; other names get the false
     * default from their lookup methods.
     */
    private static HashMap<String, Boolean> channelTypesFlashing = new HashMap<>();
    static{
        channelTypesFlashing.put("BEC-[DU](.*)", true);
    }
    private static HashMap<String, Boolean> channelTypesADC = new HashMap<>();
    static{
        channelTypesADC.put("BEC-[DU](.*)", true);

    }



    //Blind specific functions
    public static int decideChannelNumByName(String name) {
        for(String typeName: channelTypesNum.keySet()){
            Log.d(TAG, "decideTypeByName :"+typeName);
            if (name.matches(typeName)){
                Log.d(TAG, "decideChannelByName matches with "+typeName);
                return channelTypesNum.get(typeName);
            }
        }
        Log.d(TAG, "decideChannelByName : unknown type");

        return 1;
    }

    /**
     * "BEC-U3" matches the U entry and returns true, while "BEC-D3" matches the [DEF] entry and
     * returns false.
     */
    public static boolean decideChannelInvertedByName(String name) {
        for(String typeName: channelTypesInvert.keySet()){
            if (name.matches(typeName)){
                return channelTypesInvert.get(typeName);
            }
        }

        // Default is false
        return false;
    }

    public static boolean decideChannelFlashingByName(String name) {
        for(String typeName: channelTypesFlashing.keySet()){
            if (name.matches(typeName)){
                return channelTypesFlashing.get(typeName);
            }
        }

        // Default is false
        return false;
    }

    public static boolean decideChannelADCByName(String name) {
        for(String typeName: channelTypesADC.keySet()){
            if (name.matches(typeName)){
                return channelTypesADC.get(typeName);
            }
        }

        // Default is false
        return false;
    }

    /**
     * An input of "OK+ADC:3.1" is on (3.1 > 2), while "OK+ADC:2" is off because the comparison is
     * strict.
     */
    public boolean isChannelOn(String value) {
        // Expects "label:number", for example "OK+ADC:3.1". The number is compared against a
        // threshold of 2, and inverted ADC flips which side counts as on. A value without ':'
        // throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
        // NumberFormatException. isInvertedADCValue is never set in this class, so it stays false.
        // A reply that never came (null) counts as off.
        if (value == null) return false;
        String[] values = value.split(":",2);
        if (isInvertedADCValue) return Float.valueOf(values[1]) < 2;
        else return Float.valueOf(values[1]) > 2;
    }



    @Override
    public String getScheduleDeviceName() {
        // The regex isn't anchored, so the text from the first "BEC-" to the end is replaced:
        // "BEC-E12" becomes "BC1E12". A name without "BEC-" comes back unchanged.
        // commandToPostParas renames "d" the same way.
        return this.getName().replaceAll("BEC-(.*)", "BC1$1");
    }

    @Override
    public String getScheduleCommand(String value) {
        // Maps "UP" or "OPEN" to "Up" and "DOWN" or "CLOSE" to "Down", the same names buildCmdJson
        // switches on. The starting "Down" is overwritten by every branch. An unknown index is
        // still serialized, carrying "unrecognized command".
        String commandName="Down";
        switch (value) {
            case TASK_IDX_UP:
                commandName = "Up";
                break;

            case TASK_IDX_DOWN:
                commandName = "Down";
                break;

            case TASK_IDX_SHOW_IN_SCHEDULE_UP:
                commandName = "Up";
                break;

            case TASK_IDX_SHOWN_IN_SCHEDULE_DOWN:
                commandName = "Down";
                break;

            default:
                Log.e(TAG, "getScheduleCommand: wrong task index please check code: "+value);
                commandName = "unrecognized command";
                break;
        }


        SchBlindGson postContent = new SchBlindGson
                (decideJsonTypeByName(this.getName()), this.getChannel(),
                        commandName);


        Gson gson = new Gson();
        return gson.toJson(postContent);
    }

    @Override
    public HashMap<String, String> commandToPostParas(String command) {
        // "n" is a fixed name, "d" the renamed device and "c" the JSON from buildCmdJson.
        HashMap<String, String> postParams = new HashMap<>();

        postParams.put("n", "CMDS.JSON");
        postParams.put("d", this.getName().replaceAll("BEC-(.*)", "BC1$1"));
        postParams.put("c", buildCmdJson(command));
        return postParams;
    }

    public String buildCmdJson(String command) {
        // Uses the raw device name rather than the renamed one, plus channel_num, which is 0
        // unless setChannel_num was called.
        BlindCmdGson postContent = new BlindCmdGson
                (CONFIG.MOBILE_INFO.UUID, this.getName(),
                        decideJsonTypeByName(this.getName()), "Becker",
						getChannel_num());




        // Only "Up" and "Down" add a command. Each appends a press at 0.0 and a release at 0.5,
        // each with its expected reply. For a non-inverted Up this is "AT+PIO20" expecting
        // "OK+PIO2:0", then "AT+PIO21" expecting "OK+PIO2:1". Any other value serializes the
        // object with only its constructor fields.
        switch (command) {
            case UP:  // up
                // Handle 1st button up
                postContent.setCommand(getChannel(), "Up",2)
                        .appendCmdList(0.0, UP_BUTTON_DOWN,produceRplBasedCmd(UP_BUTTON_DOWN))
                        .appendCmdList(0.5, UP_BUTTON_UP,produceRplBasedCmd(UP_BUTTON_UP));

                break;

            case DOWN:  // down
                // Handle 2nd button down
                postContent.setCommand(getChannel(), "Down",2)
                        .appendCmdList(0.0, DOWN_BUTTON_DOWN,produceRplBasedCmd(DOWN_BUTTON_DOWN))
                        .appendCmdList(0.5, DOWN_BUTTON_UP,produceRplBasedCmd(DOWN_BUTTON_UP));
                break;


            default:
                break;
        }

        Gson gson = new Gson();

        Log.d(TAG, "buildCmdJson : "+gson.toJson(postContent));
        return gson.toJson(postContent);

    }


    private String produceRplBasedCmd(String buttonCmd) {
        // Any one-character port with state 0 or 1 is accepted, as the BLE replies are: "AT+PIOB1"
        // becomes the expected reply "OK+PIOB:1" and "AT+PIO20" becomes "OK+PIO2:0". Anything
        // else yields "regex error".
        if (buttonCmd.matches("AT\\+PIO(.)([01])")) {
            String cmdReceived =  buttonCmd.replaceAll("AT\\+PIO(.)([01])", "OK+PIO$1:$2");
            Log.d(TAG, "produceRplBasedCmd :Regex :"+buttonCmd);
            return cmdReceived;

        }
        return "regex error";
    }


    @Override
    public void showInAdapter(Context context, View view) {
        // The parent call runs first; this override then hides the indicator, battery, info,
        // degree and value views and keeps only the type icon visible.
        super.showInAdapter(context, view);
        TextView degreeView = (TextView) view.findViewById(R.id.degree);
        TextView valueView = (TextView) view.findViewById(R.id.value);
        TextView typeView = (TextView) view.findViewById(R.id.type);
        TextView description = (TextView) view.findViewById(R.id.description);

        ImageView info = (ImageView) view.findViewById(R.id.info_list);
        ImageView deviceTypeImageView = (ImageView) view.findViewById(R.id.deviceType);
        ImageView indicator = (ImageView) view.findViewById(R.id.indicator);
        ImageView batteryLevel = (ImageView) view.findViewById(R.id.img_battery_level);

        deviceTypeImageView.setVisibility(View.VISIBLE);
        indicator.setVisibility(View.INVISIBLE);
        batteryLevel.setVisibility(View.INVISIBLE);
        info.setVisibility(View.INVISIBLE);
        degreeView.setVisibility(View.INVISIBLE);
        valueView.setVisibility(View.INVISIBLE);

        // The font is loaded from assets on every call, once per bound row.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        typeView.setTypeface(font);
        description.setTypeface(font);

        // Gives the row template a black background with rounded corners.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(12);
        shape.setColor(context.getResources().getColor(R.color.Black));
        LinearLayout ll = (LinearLayout)view.findViewById(R.id.template);
        ll.setBackground(shape);

    }

    @Override
    public void toDeviceActivity(Context context, ZoneContentsActivity ctrlActivity, Zone curZone) {
        // The device goes in the "Device" extra as a Device built from this, with the zone in
        // "Zone". The activity is started from ctrlActivity, not from the context parameter.
        Intent intent = new Intent(context, BlindMultiChannelActivity.class);
        intent.putExtra("Device", new Device(this));
        intent.putExtra("Zone", curZone);
        ctrlActivity.startActivity(intent);
    }

    @Override
    public void onBleTaskStepComplete(String taskIdx, int taskStepIdx, ArrayList<String> values) {
        super.onBleTaskStepComplete(taskIdx, taskStepIdx, values);
        Log.d(TAG, "onBleTaskStepComplete : "+taskIdx+";"+taskStepIdx+" ;");
        // Forwards the step index to the per-task handler. The channel button tasks ignore step
        // and values and only rebuild bleCommands for a later UP, DOWN or STOP task to send.
        switch (taskIdx) {
            case TASK_IDX_INSIDETEMPCHECK:
                bleInsideTempCheckSteps(taskStepIdx, values);
                break;

            case TASK_IDX_BATTCHECK:
                bleBattCheckSteps(taskStepIdx, values);
                // batteryCheck runs only on step 1 with a non-null read, after bleBattCheckSteps
                // has handled that step.
                if (taskStepIdx == 1 && values != null) batteryCheck(getBattery_level());
                break;

                
            case TASK_IDX_UP:
                BleUPTaskSteps(taskStepIdx, values);
                break;




            case TASK_IDX_STOP:
                BleSTOPTaskSteps(taskStepIdx, values);
                break;

            case TASK_IDX_DOWN:
                BleDOWNTaskSteps(taskStepIdx, values);
                break;

            case TASK_IDX_CHANNEL_BTN1:
                BleChannelBtn1TaskSteps();
                break;

            case TASK_IDX_CHANNEL_BTN2:
                BleChannelBtn2TaskSteps();
                break;

            case TASK_IDX_CHANNEL_BTN3:
                BleChannelBtn3TaskSteps();
                break;

            case TASK_IDX_CHANNEL_BTN4:
                BleChannelBtn4TaskSteps();
                break;

            case TASK_IDX_CHANNEL_BTN5:
                BleChannelBtn5TaskSteps();
                break;

            case TASK_IDX_CHANNEL_BTN_ALL:
                BleChannelBtnAllTaskSteps();
                break;

            case TASK_IDX_CHANNEL_CUSTOM_BTN:
                BleChannelCusBtnTaskSteps(channel_arr);
                break;


            default:
                Log.e(TAG, "onBleTaskStepComplete: illegal task index: "+taskIdx);
                // Any unknown task index is reported as a failed completion for that index.
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(false, taskIdx);

        }
    }


    public void bleInsideTempCheckSteps(int taskStepIdx, ArrayList<String> values) {
        // Uses a local list, so a temperature query leaves the shared bleCommands untouched.
        ArrayList<BleCommand> commands = new ArrayList<BleCommand>();
        switch (taskStepIdx) {
            case 0:
                // Inside Temp query
                commands.add(new BleCommand("AT+TEMP?",500));
                // Do task
                bleInstrDoer.bleCommandListApplyStep(commands, bleTaskStepCompleteListener, TASK_IDX_INSIDETEMPCHECK, 0);

                break;

            // Completion is reported before values is checked; a null read counts as a failed
            // task and also shows a toast.
            case 1:


                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(values != null, TASK_IDX_INSIDETEMPCHECK);
                if(values == null) Toast.makeText(mContext, "Failed to read Blind  remote Inside Temperature values.", Toast.LENGTH_SHORT).show();
                else {
                    float insideTemp;

                    // Only the first reply is parsed; an empty, non-null list would throw
                    // IndexOutOfBoundsException here.
                    insideTemp = BleInstructions.extractInsideTempValue(values.get(0));


                    // Show to other pages
                    BlindMultiChannelActivity.setInsideTemp(insideTemp);

                }

                break;

            default:
                Log.e(TAG, "bleBattCheckSteps illegal step:" + taskStepIdx);
                break;
        }

    }

    /**
     * Step 0 runs channel selection first, because BleChannelCusBtnTaskSteps clears the list, and
     * then appends the UP press. For example, after BleChannelBtn2TaskSteps with an empty
     * channel_arr, the list holds the reset pair plus two channel pairs (6 commands), and the UP
     * pair brings it to 8.
     */
    public void BleUPTaskSteps(int taskStepIdx, ArrayList<String> values) {
        switch (taskStepIdx) {

            case 0:

            	if (!channel_arr.isEmpty())BleChannelCusBtnTaskSteps(channel_arr);
                bleCommands.add(new BleCommand(UP_BUTTON_DOWN,500));
                bleCommands.add(new BleCommand(UP_BUTTON_UP,250));


                // Send command sets
                bleInstrDoer.bleCommandListApplyStep(bleCommands, bleTaskStepCompleteListener, TASK_IDX_UP, 0);
                break;




            case 1: //Finish
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(true,TASK_IDX_UP);
                // Clearing after completion means the next task starts empty unless a channel task
                // refills the list first.
                bleCommands.clear();
                break;





            default:
                Log.e(TAG, "BleUPTaskSteps: illegal step: " + taskStepIdx);
                break;
        }

    }

    /**
     * Same shape as BleUPTaskSteps, using the STOP button strings and TASK_IDX_STOP.
     */
    public void BleSTOPTaskSteps(int taskStepIdx, ArrayList<String> values) {
        switch (taskStepIdx) {

            case 0:
                if (!channel_arr.isEmpty()) BleChannelCusBtnTaskSteps(channel_arr);
                bleCommands.add(new BleCommand(STOP_BUTTON_DOWN,500));
                bleCommands.add(new BleCommand(STOP_BUTTON_UP,250));

                bleInstrDoer.bleCommandListApplyStep(bleCommands, bleTaskStepCompleteListener, TASK_IDX_STOP, 0);

                break;

            case 1: //Finish
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(true, TASK_IDX_STOP);
                bleCommands.clear();
                break;


            default:
                Log.e(TAG, "BleSTOPTaskSteps: illegal step: " + taskStepIdx);
                break;
        }

    }
    
    /**
     * Appends the reset press (500) and release (250) without clearing. Every channel sequence
     * starts with this pair.
     */
    public void BleChannelCmdReset() {
    	bleCommands.add(new BleCommand(CHANNEL_RESET_BUTTON_DOWN,500));
        bleCommands.add(new BleCommand(CHANNEL_RESET_BUTTON_UP,250));
    }

    /**
     * Appends an UP press and release, both 500, unlike the 250 release that BleUPTaskSteps uses.
     */
    public void BleChannelAddUPCmd() {
    	bleCommands.add(new BleCommand(UP_BUTTON_DOWN,500));
        bleCommands.add(new BleCommand(UP_BUTTON_UP,500));
    }
    
    /**
     * Appends one channel-button press and release; each call advances the selection by one press.
     */
    public void BleChannelCmdAdd() {
    	bleCommands.add(new BleCommand(CHANNEL_BUTTON_DOWN,500));
        bleCommands.add(new BleCommand(CHANNEL_BUTTON_UP,250));


    }
    
    /**
     * Each BleChannelBtnN clears the list, appends the reset pair and then N channel pairs. Btn3,
     * for example, yields 2 + 3×2 = 8 commands.
     */
    public void BleChannelBtn1TaskSteps() {
        bleCommands.clear();
        BleChannelCmdReset();
        for (int i=0; i<1;i++) {
            BleChannelCmdAdd();
        }


    }

    public void BleChannelBtn2TaskSteps() {
    	bleCommands.clear();
        BleChannelCmdReset();
        for (int i=0; i<2;i++) {
            BleChannelCmdAdd();
        }
    }

    public void BleChannelBtn3TaskSteps() {
    	bleCommands.clear();
        BleChannelCmdReset();
        for (int i=0; i<3;i++) {
            BleChannelCmdAdd();
        }
    }
    
    public void BleChannelBtn4TaskSteps() {
    	bleCommands.clear();
        BleChannelCmdReset();
        for (int i=0; i<4;i++) {
            BleChannelCmdAdd();
        }
    }
    
    public void BleChannelBtn5TaskSteps() {
    	bleCommands.clear();
        BleChannelCmdReset();
        for (int i=0; i<5;i++) {
            BleChannelCmdAdd();
        }
    }
    
    /**
     * Uses six channel pairs whatever channel_num holds.
     */
    public void BleChannelBtnAllTaskSteps() {
    	bleCommands.clear();
        BleChannelCmdReset();
        for (int i=0; i<6;i++) {
            BleChannelCmdAdd();
                }
    }
    
    /**
     * This only fills bleCommands and sends nothing; the UP/DOWN/STOP step 0 appends its own press
     * and sends the combined list.
     */
    public void BleChannelCusBtnTaskSteps(List<String> channel_arr) {
    	// The parameter shadows the static channel_arr, and the sort reorders the caller's list.
    	// Single-digit suffixes sort numerically from "CHANNELBTN1" to "CHANNELBTN5". Values such
    	// as "CHANNELBTNALL" sort after them and fall to the default case.
    	bleCommands.clear();
    	Collections.sort(channel_arr);
    	BleChannelCmdReset();
    	// Flags record which buttons earlier entries handled. Later cases test them from the
    	// highest down to choose a shorter press count. No flag exists for button 5.
    	boolean stage1 = false;
    	boolean stage2 = false;
    	boolean stage3 = false;
    	boolean stage4 = false;
    	String checkstage;
    	for(int i=0;i<channel_arr.size();i++) {
    		checkstage = channel_arr.get(i);
    		switch(checkstage) {
	    		case TASK_IDX_CHANNEL_BTN1://Button 1
	    			if (i!=0) BleChannelAddUPCmd();//Reset channel to 0 and add(UP button)
	    			for(int ii=0;ii<1;ii++) {BleChannelCmdAdd();}
    				stage1 =true;
	    			break;
    			
	    		case TASK_IDX_CHANNEL_BTN2://Button 2
	    			if (i!=0) BleChannelAddUPCmd();//Reset channel to 0 and add(UP button)
	    			// Button 2 gets two channel pairs whether or not button 1 came first.
	    			if (stage1 == true) {for(int ii=0;ii<2;ii++) {BleChannelCmdAdd();}}
	    			else {for(int ii=0;ii<2;ii++) {BleChannelCmdAdd();}}
	    			stage2 =true;
	    				
	    			break;
	    			
	    		case TASK_IDX_CHANNEL_BTN3://Button 3
	    			if (i!=0) BleChannelAddUPCmd();//Reset channel to 0 and add(UP button)
	    			// After button 2, button 3 gets two pairs, and otherwise three. [BTN3, BTN1]
	    			// sorts to [BTN1, BTN3] and gives the reset pair, one channel pair, the UP
	    			// pair and three channel pairs: 12 commands.
	    			if (stage2 == true) {for(int ii=0;ii<2;ii++) {BleChannelCmdAdd();}}
	    			else if (stage1 == true) {for(int ii=0;ii<3;ii++) {BleChannelCmdAdd();}}
	    			else {for(int ii=0;ii<3;ii++) {BleChannelCmdAdd();}}
	    			stage3 =true;
	    			break;

	    		case TASK_IDX_CHANNEL_BTN4://Button 4
	    			if (i!=0) BleChannelAddUPCmd();//Reset channel to 0 and add(UP button)
	    			// Button 4 gets two pairs after button 3, three after button 2, and otherwise
	    			// four. Since the flags accumulate, [BTN1, BTN2, BTN4] takes the stage2 branch
	    			// and adds three.
	    			if (stage3 == true) {for(int ii=0;ii<2;ii++) {BleChannelCmdAdd();}}
	    			else if (stage2 == true) {for(int ii=0;ii<3;ii++) {BleChannelCmdAdd();}}
	    			else if (stage1 == true) {for(int ii=0;ii<4;ii++) {BleChannelCmdAdd();}}
	    			else {for(int ii=0;ii<4;ii++) {BleChannelCmdAdd();}}
	    			stage4 =true;
	    			break;

	    		case TASK_IDX_CHANNEL_BTN5://Button 5
	    			if (i!=0) BleChannelAddUPCmd();//Reset channel to 0 and add(UP button)
	    			// Button 5 gets two, three or four pairs after button 4, 3 or 2 respectively,
	    			// and otherwise five.
	    			if (stage4 == true) {for(int ii=0;ii<2;ii++) {BleChannelCmdAdd();}}
	    			else if (stage3 == true) {for(int ii=0;ii<3;ii++) {BleChannelCmdAdd();}}
	    			else if (stage2 == true) {for(int ii=0;ii<4;ii++) {BleChannelCmdAdd();}}
	    			else if (stage1 == true) {for(int ii=0;ii<5;ii++) {BleChannelCmdAdd();}}
	    			else {for(int ii=0;ii<5;ii++) {BleChannelCmdAdd();}}
	    			break;
	    			
	    		default:
                    break;
	    			
    		}
    	}
    }
    
    /**
     * Same shape as BleUPTaskSteps, using the DOWN button strings and TASK_IDX_DOWN.
     */
    public void BleDOWNTaskSteps(int taskStepIdx, ArrayList<String> values) {
        switch (taskStepIdx) {
        
            case 0:
                if (!channel_arr.isEmpty()) BleChannelCusBtnTaskSteps(channel_arr);
                bleCommands.add(new BleCommand(DOWN_BUTTON_DOWN,500));
                bleCommands.add(new BleCommand(DOWN_BUTTON_UP,250));

                bleInstrDoer.bleCommandListApplyStep(bleCommands, bleTaskStepCompleteListener, TASK_IDX_DOWN, 0);

            	
                break;

            case 1: //Finish                
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(true, TASK_IDX_DOWN);
                bleCommands.clear();
                break;




            default:
                Log.e(TAG, "BleDOWNTaskSteps: illegal step: " + taskStepIdx);
                break;
        }

    }    

    @Override
    public ArrayList<String> getAvailScheduleOptions() {
         // Adds "OPEN" and "CLOSE" to the parent's options; getTaskIdxFromScheduleText maps them
         // back to "UP" and "DOWN".
         ArrayList<String> availOpts = super.getAvailScheduleOptions();
         availOpts.add(TASK_IDX_SHOW_IN_SCHEDULE_UP);
         availOpts.add(TASK_IDX_SHOWN_IN_SCHEDULE_DOWN);

        return availOpts;
    }
    
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
    public BlindMultiChannel(int id, Device DeviceInfo) {
        super(DeviceInfo);
        this.id = id;
        // Logs 0, because channel_num has not been assigned at this point.
        Log.d("testa", String.valueOf(channel_num));

        // Must run before init_BleCommand, which picks the PIO strings from this flag.
        isInvertedButton = decideChannelInvertedByName(getName());
        init_BleCommand(isInvertedButton);
    }



    /* show in schedule commands */
    public static final String TASK_IDX_SHOW_IN_SCHEDULE_UP = "OPEN";
    public static final String TASK_IDX_SHOWN_IN_SCHEDULE_DOWN = "CLOSE";
    /**
     * "OPEN" gives "UP" and "CLOSE" gives "DOWN". Any other title is logged and returns "", and a
     * null title throws NullPointerException from the string switch.
     */
    public static String getTaskIdxFromScheduleText(String TaskSchTitle) {
        String taskIdx = "";
        switch (TaskSchTitle) {

            case TASK_IDX_SHOW_IN_SCHEDULE_UP:
                taskIdx = TASK_IDX_UP;
                break;

            case TASK_IDX_SHOWN_IN_SCHEDULE_DOWN:
                taskIdx = TASK_IDX_DOWN;
                break;


            default:
                Log.e(TAG, "getTaskIdxFromScheduleText: "+TaskSchTitle);
                break;
        }
        return taskIdx;
    }

    public int getChannel_num() {
        return channel_num;
    }

    public void setChannel_num(int channel_num) {
        this.channel_num = channel_num;
    }

    /**
     * Nothing in this class assigns isSignalFlashing, so this returns false.
     */
    public boolean getIsSignalFlashing() {return isSignalFlashing;}

    /**
     * The Boolean is unboxed by the == test, so null would throw NullPointerException.
     * Non-inverted models use ports 2, 3, 4, 5 and 7 for up, stop, down, channel and reset, with
     * state 0 as the press and 1 as the release. Inverted models use ports B, A, 9, 8 and 6, with
     * 1 as the press and 0 as the release.
     */
    public void init_BleCommand(Boolean isInvertedButton) {
    	  if (isInvertedButton==false) {
    		  String str[];
    		  // Splits the name at the first switch from a non-digit to a digit, so "BEC-E12"
    		  // gives "BEC-E" and "12". A name with no digits gives one element, so str[1] is
    		  // printed only when there is one.
    		  str=this.getName().split("(?<=\\D)(?=\\d)");
      		System.out.println(str[0]);
    		if (str.length > 1) System.out.println(str[1]);

            UP_BUTTON_UP = "AT+PIO21";
            UP_BUTTON_DOWN = "AT+PIO20";

            STOP_BUTTON_UP = "AT+PIO31";
            STOP_BUTTON_DOWN = "AT+PIO30";

            DOWN_BUTTON_UP = "AT+PIO41";
            DOWN_BUTTON_DOWN = "AT+PIO40";

            CHANNEL_BUTTON_UP = "AT+PIO51";
            CHANNEL_BUTTON_DOWN = "AT+PIO50";

            CHANNEL_RESET_BUTTON_UP = "AT+PIO71";
            CHANNEL_RESET_BUTTON_DOWN = "AT+PIO70";
        }
		else {
			//INVERT
			UP_BUTTON_UP = "AT+PIOB0";
            UP_BUTTON_DOWN = "AT+PIOB1";
            STOP_BUTTON_UP = "AT+PIOA0";
            STOP_BUTTON_DOWN = "AT+PIOA1";
            DOWN_BUTTON_UP = "AT+PIO90";
            DOWN_BUTTON_DOWN = "AT+PIO91";
            CHANNEL_BUTTON_UP = "AT+PIO80";
            CHANNEL_BUTTON_DOWN = "AT+PIO81";
            CHANNEL_RESET_BUTTON_UP = "AT+PIO60";
            CHANNEL_RESET_BUTTON_DOWN = "AT+PIO61";
			
		}
    	  
    }
    
}
