/*
 * Connects to AWS IoT over MQTT in WiFi mode, reads the selected blind's device shadow into the
 * activity's readings map, and builds and publishes shadow update commands. The messenger exists
 * only after initMQTTConnection runs in WiFi mode, and connectCloud, subscribeCloud, publish and
 * queryStatus all use it. When the status callback set in connectCloud reports Connected,
 * queryStatus subscribes to the get/accepted topic and publishes a get request. Accepted replies
 * arrive on the UI thread and go to processWifiShadow, which may switch the activity to Bluetooth
 * mode, end its loading screen and call onStatusUpdate. createWifiCommand builds update JSON for
 * publish and advances the stored CID on each call.
 */
package com.TorteRel.Device.Blind;

import android.annotation.SuppressLint;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.TorteRel.DeviceMessenger.DeviceMessageListener;
import com.TorteRel.DeviceMessenger.MessageTask;
import com.TorteRel.DeviceMessenger.amazonMessenger.MQTTMessage;
import com.TorteRel.DeviceMessenger.amazonMessenger.MQTTMessenger;
import com.PreferenceHelper;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class IoTHandlerUsingMQTT {
    //activity and messenger
    private BlindActivity blindActivity;
    /**
     * Stays null until initMQTTConnection runs with WiFi mode on; disconnectMQTT checks for null
     * before stopping it.
     */
    private MQTTMessenger messenger;

    //log variable
    private String LOG_TAG = "SSS " + this.getClass().getSimpleName() + " > ";
    final String TAG = getClass().getSimpleName()+"SSS";

    //MQTT topics
    private String topicGetAccepted;
    private String topicGet;
    private String topicUpdate;

    /**
     * Holds the last value read from the preference flag in processWifiShadow, which decides
     * whether the background firmware notice is shown.
     */
    private boolean isPopupUpBackgroundWaiting = true;


    /**
     * The three shadow topics are built once from the selected blind's name, so changing
     * selected_blind afterwards does not change them.
     */
    public IoTHandlerUsingMQTT(BlindActivity activity) {
        this.blindActivity = activity;
        topicGetAccepted = "$aws/things/" + blindActivity.selected_blind.getName() + "/shadow/get/accepted";
        topicGet = "$aws/things/" + blindActivity.selected_blind.getName() + "/shadow/get";
        topicUpdate = "$aws/things/" + blindActivity.selected_blind.getName() + "/shadow/update";
    }

    /**
     * MQTT Connection
     */
    @SuppressLint("HardwareIds")
    public void initMQTTConnection() {
        Log.d(TAG, "SSS initiating MQTTConnection: mode =" + blindActivity.getIsOnWiFiMode());
        if (blindActivity.getIsOnWiFiMode()) {
            // The device's ANDROID_ID is passed to the messenger. The listener only logs
            // onEstablishFinish, and its BLE and HTTP task callbacks do nothing.
            messenger = new MQTTMessenger(Settings.Secure.getString(blindActivity.getContentResolver(), Settings.Secure.ANDROID_ID), new DeviceMessageListener() {
                @Override
                public void onEstablishFinish(int errorCode) {
                    Log.d(TAG, "onEstablishFinish: ");
                }

                @Override
                public void onMessageTaskFinishBLE(int i, MessageTask task) {

                }

                @Override
                public void onMessageTaskFinishHTTP(int i, MessageTask task) {

                }
            });
            Log.d(TAG, "initMQTTConnection: start to init MQTT");
            messenger.init(blindActivity.getApplicationContext());
        }
    }

    /**
     * Registers the connection status callback and connects to the AWS IoT service.
     */
    public void connectCloud() {

        // Each status change is moved to the UI thread. Each time Connected is reported,
        // queryStatus runs, so the shadow is fetched again after every connect.
        messenger.setAWSIotMqttClientStatusCallback(new AWSIotMqttClientStatusCallback() {
            @Override
            public void onStatusChanged(final AWSIotMqttClientStatus status,
                                        final Throwable throwable) {
                blindActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (status == AWSIotMqttClientStatus.Connecting) {
                            // nothing to do while connecting
                        } else if (status == AWSIotMqttClientStatus.Connected) {
                            System.out.println("SSS Connected");
                            queryStatus();
                        } else if (status == AWSIotMqttClientStatus.Reconnecting) {
                            // Reconnecting and ConnectionLost only log the error; nothing here
                            // retries or changes the activity's mode.
                            if (throwable != null) {
                                Log.e(LOG_TAG, "SSS Connection error.", throwable);
                            }
                        } else if (status == AWSIotMqttClientStatus.ConnectionLost) {
                            if (throwable != null) {
                                Log.e(LOG_TAG, "SSS Connection error.", throwable);
                                throwable.printStackTrace();
                            }
                        } else {
                            Log.d("SSS", "Status = " + String.valueOf(status));
                        }
                    }
                });
            }
        });

        // Connect to the AWS IoT service
        try {
            // A failure here is logged and swallowed, so the caller cannot tell whether the
            // connection attempt started.
            messenger.Connect();
        } catch (final Exception e) {
            Log.e(LOG_TAG, "Connection error.", e);
        }
    }


    /** Subscribes to the given topic and processes accepted shadow messages on the UI thread.
     * @param subscription topic to subscribe to
     */
    public void subscribeCloud(String subscription) {
        try{
            // Preferences are initialised here because processWifiShadow, reached from the
            // callback below, reads and writes them.
            PreferenceHelper.init(blindActivity.getApplicationContext());
            messenger.setSubscription(subscription);

            System.out.println("SSS subs to " + subscription);
            // Incoming bytes are decoded as UTF-8 and handled on the UI thread so
            // processWifiShadow can touch views.
            messenger.setAWSIotMqttNewMessageCallback(new AWSIotMqttNewMessageCallback() {
                 @Override
                 public void onMessageArrived(final String topic, final byte[] data) {
                     blindActivity.runOnUiThread(new Runnable() {
                         @Override
                         public void run() {
                             try {
                                 String message = new String(data, "UTF-8");
                                 Log.d(LOG_TAG, "SSS Message arrived:");
                                 Log.d(LOG_TAG, "SSS Topic: " + topic);
                                 Log.d(LOG_TAG, "SSS Message: " + message);
                                 // Any topic whose name contains "accepted" is parsed as a shadow
                                 // document; all other topics, such as update responses, are only
                                 // logged.
                                 if (topic.contains("accepted")) {
                                     JSONObject dataJSON = new JSONObject(message);
                                     processWifiShadow(dataJSON);
                                 } else {
                                     System.out.println("SSS Receiving update response.");
                                 }
                             } catch (UnsupportedEncodingException | JSONException e) {
                                 // A payload that is not valid JSON is logged and dropped, leaving
                                 // the current readings unchanged.
                                 Log.e(LOG_TAG, "Message encoding error.", e);
                             }
                         }
                     });
                }
            });
        }catch (Exception e){
            // An exception while setting the subscription or callback is only logged;
            // startSubscribe is still attempted below.
            e.printStackTrace();
            Log.e(TAG, "subscribeCloud: No thing shadow FOUND!");
        }

        try {
            messenger.startSubscribe();
        } catch (final Exception e) {
            Log.e(LOG_TAG, "Subscription error.", e);
        }
    }


    /**
     * Publishes a command to the shadow update topic.
     * @param command shadow update message
     */
    public void publish(String command) {
        System.out.println("SSS command to be publish is  : " + command);

        try {
            // Sent with QoS 1 to this thing's shadow update topic, with the command string passed
            // through unchanged.
            messenger.publishMessage(new MQTTMessage(topicUpdate, command, "", "", AWSIotMqttQos.QOS1));
        } catch (final Exception e) {
            Log.e("SSS", "Publish error.", e);
        }
    }



    /** Send a query to the shadow on AWS to get the thing status.
     */
    public void queryStatus() {
        Log.d(TAG, "queryStatus: topic>" + topicGet);

        // Subscribing to get/accepted first lets the reply to the get request below reach the
        // callback that calls processWifiShadow. An empty payload on the get topic asks AWS IoT
        // for the full shadow document.
        subscribeCloud(topicGetAccepted);
        try {
            messenger.publishMessage(new MQTTMessage(topicGet, "","" ,"", AWSIotMqttQos.QOS1));
        } catch (final Exception e) {
            Log.e("SSS", "Publish error.", e);
        }

    }


    /**
     * Turns one accepted shadow document into readings. It needs
     * state.desired.deviceInfo.fw_version, state.desired.temperatures, and
     * metadata.desired.temperatures.moduleIsOn.timestamp. A missing firmware version switches to
     * Bluetooth mode 0, and a stale timestamp switches to mode 1. Any other missing field stops
     * the rest of the update, including onStatusUpdate, through the JSONException handler, though
     * values already put into the map stay.
     */
    private void processWifiShadow(JSONObject jsonObject) {
        double current_firmware_num = 0;
        try {
            // fw_version must be a numeric string such as "27.3", which gives 27.3; only a missing
            // field is caught by the handler below.
            current_firmware_num = Double.parseDouble(jsonObject.getJSONObject("state").getJSONObject("desired").getJSONObject("deviceInfo").getString("fw_version"));
        } catch (JSONException e) {
            Log.e(TAG, "processWifiShadow: No fw_version available. JSON SHADOW INCOMPLETE "+e.getMessage());
            // Without a firmware version the shadow is treated as unusable, and the activity falls
            // back to Bluetooth with argument 0; the stale case below uses 1.
            blindActivity.switchToBletoothMode(0);
            return;
        }
        Log.d(TAG, "processWifiShadow: fw number"+current_firmware_num);

        try{
            // The flag defaults to true, so the notice appears the first time firmware below 20 is
            // seen. Writing false then keeps it from appearing again.
            isPopupUpBackgroundWaiting = PreferenceHelper.read("Is Privacy Policy Agreed", true);

            // show the background update notice once for older firmware
            if(current_firmware_num < 20.0 && isPopupUpBackgroundWaiting ){
                PreferenceHelper.write("Is Privacy Policy Agreed", false);
                blindActivity.displayAlert("Firmware Update is in background",
                        "You can now use the app in wifi mode. Full functionality will be available " +
                                "after the update finishes.","OK", BlindActivity.TASK_DO_NOTHING);
            }

            // temperatures is fetched before the CID and timestamp checks, so a shadow without it
            // ends in the catch below and does not switch mode.
            JSONObject reading = jsonObject.getJSONObject("state").getJSONObject("desired").getJSONObject("temperatures");
            String cid;
            // A shadow without a CID makes the stored command counter 1, so the next
            // createWifiCommand sends CID 2.
            if(!jsonObject.getJSONObject("state").getJSONObject("desired").has("CID")){
                System.out.println("SSS DID NOT found CID. Assign CID TO 1.");
                cid = "1";
            }else {
                cid = jsonObject.getJSONObject("state").getJSONObject("desired").getString("CID");
            }

            long timestamp_Time = jsonObject.getJSONObject("metadata").getJSONObject("desired").
                    getJSONObject("temperatures").getJSONObject("moduleIsOn").getLong("timestamp");

            // Both values are epoch seconds; the shadow metadata timestamp is in seconds, hence
            // the division by 1000.
            long current_Time = System.currentTimeMillis() / 1000L;
            // For example, timestamp 1000 and current time 1150 give 150, which is over 100, so
            // the shadow counts as outdated.
            int time_difference = (int)(current_Time - timestamp_Time);
            System.out.println("SSS Shadow Timestamp Difference is " + time_difference);
            // shadows older than 100 seconds are treated as outdated
            if(time_difference > 100){
                System.out.println("SSS The shadow is outdated");
                Log.e(TAG, "SSS The shadow is outdated");
                blindActivity.switchToBletoothMode(1);
                return;
            }

            // Set once the timestamp check passes and before the mode-3 return, so it becomes true
            // even when the rest is skipped.
            blindActivity.isFirmwareUpdated = true;

            // Don't proceed while in connection mode 3.
            if(blindActivity.currentConnectionMode == 3){
                // In connection mode 3 the fresh shadow is accepted, but no readings or views
                // change.
                return;
            }

            // end the loading screen on the first valid reading
            if(blindActivity.isLoading) {
                // Loading ends on the first fresh shadow even if that reading is then skipped
                // below: the waiting screen is hidden and touch input is re-enabled.
                System.out.println(TAG+" SSS End of loading *********************");
                blindActivity.isLoading =false;
                blindActivity.waitingscreenLayout.setVisibility(View.GONE);
                blindActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }

            // skip one valid reading after a button press
            Log.d(TAG, "processWifiShadow: num skip = "+blindActivity.numSkippedReadings);
            // While the activity's counter is below 1, the reading is dropped and the counter is
            // raised. Starting from 0, exactly one fresh reading is skipped; setting it back to 0
            // makes the next one be skipped again.
            if(blindActivity.numSkippedReadings<1){
                blindActivity.numSkippedReadings++;
                System.out.println("SSS wifi mode. Skip this valid reading because button pressed. Times : " + blindActivity.numSkippedReadings);
                return;
            }

            //update the value on the screen.
            if(reading.getBoolean("TempUnitFahrenheit")) {
                // The temperature unit goes to preferences, not to the readings map.
                PreferenceHelper.write("Is_Fahrenheit_Mode",true);
            }else{
                PreferenceHelper.write("Is_Fahrenheit_Mode",false);
            }

            // moduleIsOn is stored as 1 or 0 because the readings map holds integers.
            if(reading.getBoolean("moduleIsOn")){
                blindActivity.torteRelControllerReadings.put(BlindActivity.IS_MODULE_ON,1);
            }else{
                blindActivity.torteRelControllerReadings.put(BlindActivity.IS_MODULE_ON,0);
            }

            // Storing the shadow's CID lets createWifiCommand continue from it: a stored 5 makes
            // the next command carry CID 6.
            blindActivity.torteRelControllerReadings.put(BlindActivity.WIFI_CID,Integer.parseInt(cid));
            blindActivity.torteRelControllerReadings.put(BlindActivity.TARGET_GRILL_TEMPERATURE,reading.getInt("grillSetTemp"));
            blindActivity.torteRelControllerReadings.put(BlindActivity.TARGET_PROBE_1_TEMPERATURE,reading.getInt("probe_1_Set_Temp"));
            blindActivity.torteRelControllerReadings.put(BlindActivity.TARGET_PROBE_2_TEMPERATURE,reading.getInt("probe_2_Set_Temp"));
            blindActivity.torteRelControllerReadings.put(BlindActivity.CURRENT_MODE,reading.getInt("currentMode"));
            blindActivity.torteRelControllerReadings.put(BlindActivity.CURRENT_GRILL_TEMPERATURE,reading.getInt("grillTemp"));
            blindActivity.torteRelControllerReadings.put(BlindActivity.CURRENT_PROBE_1_TEMPERATURE,reading.getInt("probe_1_Temp"));
            blindActivity.torteRelControllerReadings.put(BlindActivity.CURRENT_PROBE_2_TEMPERATURE,reading.getInt("probe_2_Temp"));
            blindActivity.torteRelControllerReadings.put(BlindActivity.TARGET_ALARM_HOURS,reading.getInt("alarm_Hour_Set"));
            blindActivity.torteRelControllerReadings.put(BlindActivity.TARGET_ALARM_MINUTES,reading.getInt("alarm_Minute_Set"));
            blindActivity.torteRelControllerReadings.put(BlindActivity.CURRENT_ALARM_HOURS,reading.getInt("alarm_Hour"));
            blindActivity.torteRelControllerReadings.put(BlindActivity.CURRENT_ALARM_MINUTES,reading.getInt("alarm_Minute"));

            // upTime and upTimeOffset are read only from firmware 27.263 on. Elapsed minutes:
            // upTime 4000.0 and offset 340.5 give (int)3659.5 = 3659, then 3659/60 = 60.
            if(current_firmware_num >= 27.263){
                double upTime_in_seconds = reading.getDouble("upTime");
                double upTimeOffset_in_seconds = reading.getDouble("upTimeOffset");
                blindActivity.torteRelControllerReadings.put(BlindActivity.ELAPSED_TIME, (int)(upTime_in_seconds - upTimeOffset_in_seconds)/60);
            }else {
                Log.d(TAG, "processWifiShadow: not latest firmware");
            }

            // Reached only when every field above was read, so the activity refreshes from a full
            // set of values.
            blindActivity.onStatusUpdate();

        }catch (JSONException e){
            e.printStackTrace();
            Log.e(TAG, "processWifiShadow: ");
        }
    }


    /** Disconnect Cloud
     *
     */
    public void disconnectMQTT() {
        if (messenger != null) {
            // Does nothing if initMQTTConnection never created the messenger.
            messenger.onStop();
        }
    }



    /**
     * Builds the shadow update message for the given command.
     */
    public String createWifiCommand(int index, String command, String payload){
        // index picks from the activity's cmdName and preSetValues arrays for mode and power-off
        // commands. For TASK_SET_TEMPERATURES, payload is JSON with method and params:
        // {"method":"SetProbe1","params":{"probe1_Temp":160}} gives Set_BK_Probe_1_Temperature
        // with value 160.
        String wifiCommand = "";
        String cmdNameToSend = "";
        int newValueToSend = 0;

        // A null command throws NullPointerException, because a switch on a String dereferences
        // it.
        switch(command){
            case BlindActivity.TASK_CHANGE_MODE:
                cmdNameToSend = blindActivity.cmdName[index];
                newValueToSend = blindActivity.preSetValues[index];
                break;

            case BlindActivity.TASK_TURN_POWER_OFF:
                cmdNameToSend = "Turn_BK_Off";
                newValueToSend = blindActivity.preSetValues[index];
                break;

            case BlindActivity.TASK_SET_TEMPERATURES:
                try {
                    JSONObject potentialJson = new JSONObject(payload);
                    String method = potentialJson.getString("method");
                    if(method.equals("SetGrillTemperature")){
                        cmdNameToSend = "Set_BK_Grill_Temperature";
                        newValueToSend = potentialJson.getJSONObject("params").getInt("grillTemperature");
                    }else if(method.equals("SetProbe1")) {
                        cmdNameToSend = "Set_BK_Probe_1_Temperature";
                        newValueToSend = potentialJson.getJSONObject("params").getInt("probe1_Temp");
                    }else if(method.equals("SetProbe2")) {
                        cmdNameToSend = "Set_BK_Probe_2_Temperature";
                        newValueToSend = potentialJson.getJSONObject("params").getInt("probe2_Temp");
                    }else{
                        // An unknown method leaves the name empty and the value 0, but the message
                        // below is still built from them.
                        Log.e(TAG, "SSS wrong command in set temperature.");
                    }
                }catch (JSONException e){
                    System.out.println("SSS Failed in converting json object.");
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
        // each command is sent with the next CID
        if(command.equals(BlindActivity.TASK_CHANGE_MODE) || command.equals(BlindActivity.TASK_SET_TEMPERATURES)) {
            // The JSON is assembled by concatenation. CID is the stored WIFI_CID plus one, so a
            // stored 5 sends "6", and the desired state text reads "Set to" followed by the value.
            wifiCommand = "{    \"state\":    {        \"desired\":        {          \"user_sub\" : \"USER_SUB_PLACEHOLDER\",               \"CID\" : \""+(blindActivity.torteRelControllerReadings.get(BlindActivity.WIFI_CID)+1)+"\",             \"state\" : \"Set to "+newValueToSend +"\",           \"CMD_LST\" :               {                  \"CMD_Name\" : \"" + cmdNameToSend + "\",                     \"hubID\" : \"" + blindActivity.hubID + "\",                     \"BT_ID\" : \"" + blindActivity.deviceName + "\",                  \"newValue\" : " + newValueToSend + "                }           }      }}";
        }else if(command.equals(BlindActivity.TASK_TURN_POWER_OFF)){
            // Power-off sends the same shape with state "Off". Any other command leaves
            // wifiCommand empty, yet the counter below still advances.
            wifiCommand = "{    \"state\":    {        \"desired\":        {          \"user_sub\" : \"USER_SUB_PLACEHOLDER\",               \"CID\" : \""+(blindActivity.torteRelControllerReadings.get(BlindActivity.WIFI_CID)+1)+"\",             \"state\" : \"Off\",           \"CMD_LST\" :               {                  \"CMD_Name\" : \"" + cmdNameToSend + "\",                     \"hubID\" : \"" + blindActivity.hubID + "\",                     \"BT_ID\" : \"" + blindActivity.deviceName + "\",                  \"newValue\" : " + newValueToSend + "                }           }      }}";
        }

        // Throws NullPointerException on unboxing if no BlindActivity.WIFI_CID has been stored yet, i.e.
        // before the first accepted shadow.
        blindActivity.torteRelControllerReadings.put(BlindActivity.WIFI_CID, blindActivity.torteRelControllerReadings.get(BlindActivity.WIFI_CID)+1);
        // Because the stored CID has advanced, two calls with no shadow in between send
        // consecutive CIDs, such as 6 and then 7. A later accepted shadow overwrites the counter
        // with the device's CID.
        return wifiCommand;
    }

}
