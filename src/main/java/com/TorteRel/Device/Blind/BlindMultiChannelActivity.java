/*
 * Drives a multi-channel window-blind remote from one screen, sending up, stop, down and
 * channel-select commands in one of three ways. In Bluetooth mode the command goes to the blind
 * model's BLE task. In Wi-Fi mode it goes out as a Volley HTTP post. Otherwise, when the blind is
 * cloud-connected, it goes out as an MQTT device-shadow update. The mIsProcessing flag, set by
 * onConnecting and cleared by onConnected, blocks new Bluetooth presses while one is running. The
 * cloud path needs connectCloud to reach Connected and run subscribeCloud, which sets the hub
 * device and topic that publish relies on. The background channelGetter task reads the remote's
 * analog inputs to find its active channel and saves that channel with the "On" state.
 */
package com.TorteRel.Device.Blind;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.TorteRel.Device.BleAsyncInterface.BleAsyncTaskCompleteListener;
import com.TorteRel.Device.Device;
import com.TorteRel.Device.DeviceBaseBleActivity;
import com.TorteRel.Device.WeatherHideTests.Weather;
import com.TorteRel.Device.WeatherHideTests.mqttTest2;
import com.TorteRel.DeviceMessenger.DeviceMessageListener;
import com.TorteRel.DeviceMessenger.MessageTask;
import com.TorteRel.DeviceMessenger.amazonMessenger.MQTTMessage;
import com.TorteRel.DeviceMessenger.amazonMessenger.MQTTMessenger;
import com.TorteRel.GeoFenceActivity;
import com.TorteRel.R;
import com.TorteRel.Schedule.SchedulesActivity;
import com.Network.MyVolley;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.amazonaws.regions.Regions;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torvoto.commands.BleCommandNotLegalException;
import com.torvoto.commands.BleInstructions;
import com.torvoto.commands.NoBleResponseException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Uses selected_dev, deviceName, zone, deviceDB, bleInstrDoer, bleAsyncTaskCompleteListener,
 * TELE_MOD_CURNT and mIsProcessing, none of which are declared here, so they come from
 * DeviceBaseBleActivity; several are read in onCreate, so they must be ready before super.onCreate
 * returns.
 */
public class BlindMultiChannelActivity extends DeviceBaseBleActivity {

    private final String TAG = this.getClass().getSimpleName();
    private Context mContext = this;
    /**
     * The activity itself acts as the listener; channelGetter uses this reference to clear the
     * collected BLE response after each analog read, so the next read starts from an empty list.
     */
    private BleAsyncTaskCompleteListener bleTaskCompListener = this;
    /**
     * Built in onCreate from selected_dev. It holds the long-press selection list channel_arr, the
     * channel count, the per-channel flags and names, and the stored state.
     */
    BlindMultiChannel selected_blindMC;
    ProgressBar pbUpButton, pbDownButton, pbStopButton;
    ImageButton upButton, stopButton, downButton;
    ImageButton imgChannelDot1, imgChannelDot2, imgChannelDot3, imgChannelDot4, imgChannelDot5, imgChannelDot6;
    Button bSetChannel;
    /**
     * Static so that the static setInsideTemp can reach it; every onCreate rebinds it to the
     * newest screen's view.
     */
    static TextView insideTemp;
    TextView outsideTemp;
    static TextView textChannel1,textChannel2,textChannel3,textChannel4,textChannel5;
    /**
     * These exact strings are the case labels in channelSetter's onPostExecute switch; STOP also
     * becomes the "state" value that publish sends for the stop button.
     */
    private static final String CHANNELBTN1 = "ChannelBtn1";
    private static final String CHANNELBTN2 = "ChannelBtn2";
    private static final String CHANNELBTN3 = "ChannelBtn3";
    private static final String CHANNELBTN4 = "ChannelBtn4";
    private static final String CHANNELBTN5 = "ChannelBtn5";
    private static final String CHANNELBTNALL = "ChannelBtnAll";
    private static final String UP = "Up";
    private static final String STOP = "STOP";
    private static final String DOWN = "Down";

    private static final String CUSTOMER_SPECIFIC_ENDPOINT = "iot-endpoint.example";
    // Cognito pool ID
    private static final String COGNITO_POOL_ID = "YOUR_COGNITO_POOL_ID";
    // Region of AWS IoT
    private static final Regions MY_REGION = Regions.US_EAST_1;
    CognitoCachingCredentialsProvider credentialsProvider;

    static final String LOG_TAG = mqttTest2.class.getCanonicalName();

    AWSIotMqttManager mqttManager;
    String clientId;

    MQTTMessenger messenger;
    Device device;
    /**
     * The starting value is replaced by subscribeCloud, and publish sends to whatever topic this
     * holds at that moment.
     */
    String topic = "$aws/things/WiFi_HUB-G_90153C/shadow/update";
    String msg = null;
    /**
     * deviceChannel is the last channel read by channelGetter or set by channelSetter.
     * channelCountWifi is how many channel step pairs publish adds; it is 0 until a dot is tapped
     * in cloud mode. cid is the command id sent with each shadow update; it starts at 1000 and
     * rises by one per publish.
     */
    int deviceChannel, channelCountWifi = 0, cid = 1000;

    static int isChannel1 = 0;
    static int isChannel2 = 0;
    static int isChannel3 = 0;
    static int isChannel4= 0;
    static int isChannel5 = 0;

    /**
     * Devices of the current zone, loaded in onCreate; Weather entries feed the outside
     * temperature label there and in onConnected.
     */
    private List<Device> devicess = new ArrayList<>();

    private boolean settingflag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so a rotation does not recreate the activity and repeat
        // the setup below.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_blind_multi_channel);

        TextView titleView = (TextView) findViewById(R.id.blind_multi_channel_title);
        textChannel1 = (TextView) findViewById(R.id.textChannel1);
        textChannel2 = (TextView)findViewById(R.id.textChannel2);
        textChannel3 = (TextView)findViewById(R.id.textChannel3);
        textChannel4 = (TextView)findViewById(R.id.textChannel4);
        textChannel5 = (TextView)findViewById(R.id.textChannel5);

        outsideTemp = (TextView) findViewById(R.id.rightTemp);
        insideTemp = (TextView)findViewById(R.id.leftTemp);

        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(),"fonts/Roboto-Regular.ttf");
        titleView.setTypeface(typeface);

        upButton = (ImageButton)findViewById(R.id.bBlindUpButton);
        stopButton = (ImageButton)findViewById(R.id.bBlindStopButton);
        downButton = (ImageButton)findViewById(R.id.bBlindDownButton);

        pbUpButton = (ProgressBar)findViewById(R.id.pbUpButton);
        pbDownButton = (ProgressBar)findViewById(R.id.pbDownButton);
        pbStopButton = (ProgressBar)findViewById(R.id.pbStopButton);

        // A fully opaque blue; SRC_IN keeps each spinner's shape and paints it in this colour.
        int color = Color.argb(255,28,168,255);
        pbUpButton.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        pbDownButton.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        pbStopButton.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);

        bSetChannel = (Button)findViewById(R.id.bSetChannel);
        imgChannelDot1 = (ImageButton)findViewById(R.id.imgChannel1);
        imgChannelDot2 = (ImageButton)findViewById(R.id.imgChannel2);
        imgChannelDot3 = (ImageButton)findViewById(R.id.imgChannel3);
        imgChannelDot4 = (ImageButton)findViewById(R.id.imgChannel4);
        imgChannelDot5 = (ImageButton)findViewById(R.id.imgChannel5);
        imgChannelDot6 = (ImageButton)findViewById(R.id.imgChannel6);
        // The channel count comes from the device name through decideChannelNumByName, and
        // adjustDotsNumber later uses it to hide surplus dots.
        selected_blindMC = new BlindMultiChannel(selected_dev.getDeviceID(), selected_dev);
        selected_blindMC.setChannel_num(BlindMultiChannel.decideChannelNumByName(deviceName));
        // Long-press multi-select is wired only when the blind is not cloud-connected; dot 6 never
        // gets a long-press handler.
        if(selected_blindMC.isCloudInternetConnected() != 1){
            imgChannelDot1.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // An empty list means a new selection is starting, so every dot turns silver
                    // first. For example, a first long-press on dot 1 clears all dots and then
                    // adds this channel, turning dot 1 green; a second long-press removes it and
                    // turns it silver again.
                    if(selected_blindMC.channel_arr.isEmpty())
                    {
                        resetDotColor();
                    }
                    if ( selected_blindMC.channel_arr.contains("CHANNELBTN1") )
                    {
                        selected_blindMC.channel_arr.remove("CHANNELBTN1");
                        imgChannelDot1.setBackgroundResource(R.drawable.dot_silver);
                    }
                    else if(!selected_blindMC.channel_arr.contains("CHANNELBTN1"))
                    {
                        selected_blindMC.channel_arr.add("CHANNELBTN1");
                        imgChannelDot1.setBackgroundResource(R.drawable.dot_green);
                    }
                    return true;}
            });

            imgChannelDot2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(selected_blindMC.channel_arr.isEmpty())
                    {
                        resetDotColor();
                    }
                    if ( selected_blindMC.channel_arr.contains("CHANNELBTN2") )
                    {
                        selected_blindMC.channel_arr.remove("CHANNELBTN2");
                        imgChannelDot2.setBackgroundResource(R.drawable.dot_silver);
                    }
                    else if(!selected_blindMC.channel_arr.contains("CHANNELBTN2"))
                    {
                        selected_blindMC.channel_arr.add("CHANNELBTN2");
                        imgChannelDot2.setBackgroundResource(R.drawable.dot_green);
                    }
                    return true;}
            });
            imgChannelDot3.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(selected_blindMC.channel_arr.isEmpty())
                    {
                        resetDotColor();
                    }
                    if ( selected_blindMC.channel_arr.contains("CHANNELBTN3") )
                    {
                        selected_blindMC.channel_arr.remove("CHANNELBTN3");
                        imgChannelDot3.setBackgroundResource(R.drawable.dot_silver);
                    }
                    else if(!selected_blindMC.channel_arr.contains("CHANNELBTN3"))
                    {
                        selected_blindMC.channel_arr.add("CHANNELBTN3");
                        imgChannelDot3.setBackgroundResource(R.drawable.dot_green);
                    }
                    return true;}
            });
            imgChannelDot4.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(selected_blindMC.channel_arr.isEmpty())
                    {
                        resetDotColor();
                    }
                    if ( selected_blindMC.channel_arr.contains("CHANNELBTN4") )
                    {
                        selected_blindMC.channel_arr.remove("CHANNELBTN4");
                        imgChannelDot4.setBackgroundResource(R.drawable.dot_silver);
                    }
                    else if(!selected_blindMC.channel_arr.contains("CHANNELBTN4"))
                    {
                        selected_blindMC.channel_arr.add("CHANNELBTN4");
                        imgChannelDot4.setBackgroundResource(R.drawable.dot_green);
                    }
                    return true;}
            });
            imgChannelDot5.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(selected_blindMC.channel_arr.isEmpty())
                    {
                        resetDotColor();
                    }
                    if ( selected_blindMC.channel_arr.contains("CHANNELBTN5") )
                    {
                        selected_blindMC.channel_arr.remove("CHANNELBTN5");
                        imgChannelDot5.setBackgroundResource(R.drawable.dot_silver);
                    }
                    else if(!selected_blindMC.channel_arr.contains("CHANNELBTN5"))
                    {
                        selected_blindMC.channel_arr.add("CHANNELBTN5");
                        imgChannelDot5.setBackgroundResource(R.drawable.dot_green);
                    }
                    return true;}
            });
            // Hides the dots that lie beyond the channel count, e.g. a 4-channel blind loses dots
            // 5 and 6.
            adjustDotsNumber(selected_blindMC.getChannel_num());
        }

        // In Wi-Fi mode the stop button, the spinners and every channel dot are hidden, leaving
        // only up and down.
        if(TELE_MOD_CURNT == TELE_MOD_WIFI ){
            // if in cloud mode, freeze all functional UI
            cloudUIModeInit();
        }

        // The database is opened and closed around the single zone query; each Weather device's
        // stored state is written to the outside label, so with several of them the last one in
        // the list wins.
        deviceDB.open();
        Log.d("test", String.valueOf(zone.getZoneID()));
        devicess = deviceDB.getAllDevicesByZone(zone.getZoneID());
        deviceDB.close();
        for (int i=0; i<devicess.size();i++) {
            if (devicess.get(i).getType().equals("Weather")) {
                String field = devicess.get(i).getState();
                outsideTemp.setText(field);
            }

            }


        System.out.println(selected_blindMC.isCloudInternetConnected()+""+selected_blindMC.getName() + "devuser new");
        // Cloud mode first clears any spinner, then builds a messenger keyed by the Android ID.
        // init must run before connectCloud, because connectCloud installs callbacks on this
        // messenger. The listener methods here are empty, so all cloud feedback arrives through
        // the MQTT callbacks.
        if(selected_blindMC.isCloudInternetConnected() == 1) {
            onConnected();
            messenger = new MQTTMessenger(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), new DeviceMessageListener() {
                @Override
                public void onMessageTaskFinishBLE(int errorcode, MessageTask task) {

                }

                @Override
                public void onMessageTaskFinishHTTP(int errorcode, MessageTask task) {

                }

                @Override
                public void onEstablishFinish(int errorcode) {

                }
            });
            messenger.init(getApplicationContext());
            new Thread(new Runnable() {
                public void run() {
                    BlindMultiChannelActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                        }

                    });

                }
            }).start();

            connectCloud();
        }


    }




    /**
     * messenger stays null unless the cloud branch of onCreate ran, hence the check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cloud connection made in onCreate is closed with the screen.
        if (messenger != null) messenger.onStop();
    }

    /**
     * The status callback is installed before Connect so that the Connected transition is not
     * missed. Each status change is handled on the UI thread, and reaching Connected starts
     * subscribeCloud.
     */
    public void connectCloud() {

        Log.d(LOG_TAG, "clientId = " + clientId);
        messenger.setAWSIotMqttClientStatusCallback(new AWSIotMqttClientStatusCallback() {
            @Override
            public void onStatusChanged(final AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus status,
                                        final Throwable throwable) {
            Log.d(LOG_TAG, "Status = " + status);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Connecting takes no action; Reconnecting and ConnectionLost only log any
                        // error they carry.
                        if (status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connecting) {
                        } else if (status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected) {
                            System.out.println("Connected");
                            subscribeCloud();

                        } else if (status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Reconnecting) {
                            if (throwable != null) {
                                Log.e(LOG_TAG, "Connection error.", throwable);
                            }
                        } else if (status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost) {
                            if (throwable != null) {
                                Log.e(LOG_TAG, "Connection error.", throwable);
                                throwable.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
        // A failed Connect is only logged and not retried here. subscribeCloud then never runs,
        // device stays null, and publish drops every press.
        try {
            messenger.Connect();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Connection error.", e);

        }
    }


    /**
     * Looks up the hub whose name starts with "HUB" and puts an underscore after the fifth
     * character of its name. For example, "ABCDE123" becomes "ABCDE_123", giving the topic
     * "$aws/things/WiFi_ABCDE_123/shadow/update". A name shorter than five characters throws from
     * substring, and a null hub throws on getName.
     */
    public void subscribeCloud() {
        deviceDB.open();
        device = deviceDB.getHubByPrefix("HUB");
        deviceDB.close();
        String DeviceName = device.getName();
        DeviceName = DeviceName.substring(0, 5) + "_" + DeviceName.substring(5, DeviceName.length());
        messenger.setSubscription("$aws/things/WiFi_"+DeviceName + "/shadow/update");
        // The field is set to the same topic the subscription uses, so publish writes to the topic
        // this screen listens on.
        topic = "$aws/things/WiFi_"+DeviceName + "/shadow/update";
        // Incoming shadow messages are only decoded as UTF-8 and logged; they do not change any
        // screen state.
        messenger.setAWSIotMqttNewMessageCallback(new AWSIotMqttNewMessageCallback() {
            @Override
            public void onMessageArrived(final String topic, final byte[] data) {
                BlindMultiChannelActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String message = new String(data, "UTF-8");
                            Log.d(LOG_TAG, "Message arrived:");
                            Log.d(LOG_TAG, "   Topic: " + topic);
                            Log.d(LOG_TAG, " Message: " + message);

                        } catch (UnsupportedEncodingException e) {
                            Log.e(LOG_TAG, "Message encoding error.", e);
                        }
                    }
                });
            }
        });
        Log.d(LOG_TAG, "topic = " + topic);
        try {
            messenger.startSubscribe();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Subscription error.", e);
        }
    }


    /**
     * Builds a device-shadow "desired" document and publishes it on the hub topic set by
     * subscribeCloud. Until subscribeCloud has run, device is null and the press is dropped. The hub
     * name must contain a "-", since the text after the first "-" (without its first character)
     * becomes hubID.
     */
    public void publish(final String state) {
        if (device == null) return;
        // Example: a hub named "HUB-Xabc" splits into "HUB" and "Xabc", and dropping the first
        // character leaves "abc". A name without "-" throws ArrayIndexOutOfBoundsException here.
        String hubID = device.getName().split("-")[1];
        hubID = hubID.substring(1,hubID.length());
        String steps = "";
        // Adds one "50"/"51" pair, each step with D 0.4, per unit of channelCountWifi. For
        // example, after tapping dot 3 in cloud mode three pairs are added; with the default 0
        // none are.
        for(int i = 1; i<=channelCountWifi; i++)
            steps = steps + "{\"D\" : 0.4, \"C\"  : \"50\"},\n" +
                    "{\"D\" : 0.4, \"C\"  : \"51\"}," + "\n";
         // Only "UP", "STOP" and "DOWN" add a final direction pair; any other state adds none, and
         // the document is still sent.
         if(state.equals("UP")){
            steps = steps +   "{\"D\" : 0.3, \"C\"  : \"21\"},\n" +
                    "{\"D\" : 0.3, \"C\"  : \"20\"}," + "\n";
        }
         else if(state.equals(STOP)){
             steps = steps +   "{\"D\" : 0.3, \"C\"  : \"31\"},\n" +
                     "{\"D\" : 0.3, \"C\"  : \"30\"}," + "\n";
        }
        else if(state.equals("DOWN")){
            steps = steps +   "{\"D\" : 0.3, \"C\"  : \"41\"},\n" +
                    "{\"D\" : 0.3, \"C\"  : \"40\"}," + "\n";
        }



        // The document is built by string concatenation. The first step carries "CON" plus the
        // device address with its colons removed, e.g. "AA:BB:CC" becomes "CONAABBCC". The extra
        // steps go between the fixed "70"/"71" steps and the closing "NAME?" and "RESET" steps.
        msg = "{\n" +
                "    \"state\":\n" +
                "    {\n" +
                "        \"desired\":\n" +
                "        {\n" +
                "            \"CID\"  : \"" + cid + "\",\n" +
                "            \"state\"  : \"" + state + "\",\n" +
                "           \"CMD_LST\" :\n" +
                "            {\n" +
                "                \"CMD_Name\"  : \"" + state + "\",\n" +
                "                   \"hubID\"  : \"" + hubID + "\",\n" +
                "                  \"BT_ID\"   : \"" +  selected_dev.getName() + "\",\n" +
                "                \"channel\"   :  " + channelCountWifi + ",\n" +
                "                \"CMD_steps\" :\n" +
                "                [\n" +
                "                    {\"D\" : 0, \"C\"  : \"CON" + (selected_dev.getDeviceAddress()).replace(":", "") +"\"},\n" +
                "                    {\"D\" : 6.0, \"C\"  : \"70\"},\n" +
                "                    {\"D\" : 0.7, \"C\"  : \"71\"},\n" +
                                       steps +
                "                    {\"D\" : 0.3, \"C\"  : \"NAME?\"},\n" +
                "                    {\"D\" : 0.2, \"C\"  : \"RESET\"}\n" +
                "                ]\n" +
                "             }\n" +
                "        }\n" +
                "    }\n" +
                "}";

        // cid rises before the send, so a failed publish still uses up an id.
        cid++;
        System.out.println(msg + "new test by devuser");
        try {
            // Sent with QoS 1, which asks the broker to acknowledge the message; a failure is only
            // logged.
            messenger.publishMessage(new MQTTMessage(topic, msg, "", "", AWSIotMqttQos.QOS1));
        } catch (Exception e) {
            Log.e(LOG_TAG, "Publish error.", e);
        }

    }

    /**
     * Once GATT services are found, the inside temperature and battery checks start right away, but
     * only if an instruction sender is present.
     */
    @Override
    public void onBleGattServiceDiscovered(){
        super.onBleGattServiceDiscovered();

        if (this.bleInstrDoer != null){
            onConnected();
            connectingOperationBle(BlindMultiChannel.TASK_IDX_INSIDETEMPCHECK);
            connectingOperationBle(Device.TASK_IDX_BATTCHECK);
        } else {
            Log.e(TAG,"onBleGattServiceDiscovered: bleInstrDoer is null");
        }
    }

    /**
     * Writes the whole blind model back to the database and clears the spinners. A blind whose
     * state is still "Off" only gets a log line here; no dialog is shown.
     */
    @Override
    public void onBattTaskComplete(int battVolt){
        this.deviceDB.open();
        this.deviceDB.updateDevice(selected_blindMC);
        this.deviceDB.close();
        onConnected();
        if(!isAlreadySet()) {
            Log.e(TAG, "onBattTaskComplete: Called the setting channel Alert");
        }
    }
    @Override
    public void onInsideTempTaskComplete(int temp){
        onConnected();
    }

    /**
     * Both outcomes clear the processing flag so the buttons work again; only a failure adds the
     * Bluetooth warning.
     */
    @Override
    public void onActionCommandsTaskComplete(boolean successBoolean, String cmd){
        if (successBoolean){
            this.onConnected();
        } else {
            this.onConnected();
            bleFailureWarning();
        }
    }

    /**
     * True for any stored state other than "Off".
     */
    public boolean isAlreadySet(){
        return !selected_blindMC.getState().equals("Off");
    }

    /**
     * Unregisters the service before leaving and passes a copy of the device rather than
     * selected_dev itself.
     */
    public void bTimerButtonOnClick(View v) {

        Intent intentScheduleActivity = new Intent(mContext, SchedulesActivity.class);
        intentScheduleActivity.putExtra("Zone", zone);
        intentScheduleActivity.putExtra("Device", new Device(selected_dev));
        this.unRegisterService();
        mContext.startActivity(intentScheduleActivity);
    }

    /**
     * Unlike the schedule and settings buttons, this passes selected_dev itself and leaves the
     * service registered.
     */
    public void bGeoFenceButtonOnClick(View v){
        Intent intentGeofenceActivity = new Intent(mContext, GeoFenceActivity.class);
        intentGeofenceActivity.putExtra("selected_dev", selected_dev);
        this.startActivity(intentGeofenceActivity);
    }


    /**
     * Passes a fresh BlindMultiChannel plus per-channel flags and names. A missing name falls back
     * to "Channel n", so the settings screen always gets a label.
     */
    public void bBlindSettingButtonOnClick(View v){
        Intent intentBlindSettingsActivity = new Intent(mContext, BlindSettingsActivity.class);
        Log.d("test",selected_blindMC.getChannel2_name());
        intentBlindSettingsActivity.putExtra("isChannel1", selected_blindMC.getIsChannel1()) ;
        intentBlindSettingsActivity.putExtra("Zone", zone);
        Device deviceCopy = new Device(selected_dev) ;
        intentBlindSettingsActivity.putExtra("Device", deviceCopy);

        // The settings screen gets a new model built from the copied device, plus the channel
        // flags and names read from the current in-memory model.
        intentBlindSettingsActivity.putExtra("selected_blindMC", new BlindMultiChannel(selected_blindMC.getId(), deviceCopy));
        this.unRegisterService();
        if(selected_blindMC.getChannel1_name()!= null){
            intentBlindSettingsActivity.putExtra("extrainputchannel1", selected_blindMC.getChannel1_name());
        }
        else {
            intentBlindSettingsActivity.putExtra("extrainputchannel1", "Channel 1");
        }
        intentBlindSettingsActivity.putExtra("isChannel2", selected_blindMC.getIsChannel2());

        if(selected_blindMC.getChannel2_name() != null){
            intentBlindSettingsActivity.putExtra("extrainputchannel2", selected_blindMC.getChannel2_name());
        }
        else {
            intentBlindSettingsActivity.putExtra("extrainputchannel2", "Channel 2");
        }
        intentBlindSettingsActivity.putExtra("isChannel3", selected_blindMC.getIsChannel3());

        if(selected_blindMC.getChannel3_name() != null){
            intentBlindSettingsActivity.putExtra("extrainputchannel3", selected_blindMC.getChannel3_name());
        }
        else {
            intentBlindSettingsActivity.putExtra("extrainputchannel3", "Channel 3");
        }
        intentBlindSettingsActivity.putExtra("isChannel4", selected_blindMC.getIsChannel4());

        if(selected_blindMC.getChannel4_name() != null){
            intentBlindSettingsActivity.putExtra("extrainputchannel4", selected_blindMC.getChannel4_name());
        }
        else {
            intentBlindSettingsActivity.putExtra("extrainputchannel4", "Channel 4");
        }
        intentBlindSettingsActivity.putExtra("isChannel5", selected_blindMC.getIsChannel5());

        if(selected_blindMC.getChannel5_name() != null){
            intentBlindSettingsActivity.putExtra("extrainputchannel5", selected_blindMC.getChannel5_name());
        }
        else {
            intentBlindSettingsActivity.putExtra("extrainputchannel5", "Channel 5");
        }
        mContext.startActivity(intentBlindSettingsActivity);

    }

    /**
     * Ok starts channelGetter directly without setting the state to "Off", so the channel it reads
     * is saved only if the stored state is already "Off".
     */
    public void settingChannelAlert () {

        AlertDialog.Builder channelAlertBuilder = new AlertDialog.Builder(this);
        channelAlertBuilder.setTitle( "Multi Channels Detected");
        channelAlertBuilder
                .setMessage("Please make sure your remote is on the correct channel.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        getChannelFromDevice();
                    }
                });
        channelAlertBuilder.show();
    }

    /**
     * Persists the model's current state and channel as two separate updates within one database
     * session.
     */
    private void savingStateChannel(){
        deviceDB.open();
        deviceDB.updateDeviceState(selected_blindMC.getDeviceID(), selected_blindMC.getState());
        deviceDB.updateDeviceChannel(selected_blindMC.getDeviceID(), selected_blindMC.getChannel());
        Log.d(TAG, "savingStateChannel : " +  selected_blindMC.getChannel());
        deviceDB.close();
    }

    /**
     * The mode checks run in order: Bluetooth first, then Wi-Fi, then cloud. A Bluetooth press is
     * ignored with no feedback while the device is disconnected or another command is still
     * running.
     */
    public void bBlindUpButtonOnClick(View v){
        Log.d(TAG,"bBlindUpButtonOnClick : start fading effect");


        if (TELE_MOD_CURNT == TELE_MOD_BLUETOOTH){
            Log.d(TAG, "bBlindUpButtonOnClick : mIsConnected: " + this.getmIsConnected() + "; mIsProcessing: " + this.mIsProcessing);
            if(this.getmIsConnected() && !this.mIsProcessing){
                onConnecting(pbUpButton);
                connectingOperationBle("UP");
            }
        }
        else if(TELE_MOD_CURNT == TELE_MOD_WIFI){

            // The Wi-Fi path has no busy check, so every tap sends another post.
            connectingOperationInternet(UP);
        }else if(selected_blindMC.isCloudInternetConnected() == 1){
            publish("UP");
        }
    }

    /**
     * Same dispatch as the up button, with the down spinner and the "DOWN" command.
     */
    public void bBlindDownButtonOnClick(View v){
        Log.d(TAG,"bBlindUpButtonOnClick : start fading effect");

        if (TELE_MOD_CURNT == TELE_MOD_BLUETOOTH){
            Log.d(TAG, "bBlindUpButtonOnClick : mIsConnected: " + this.getmIsConnected() + "; mIsProcessing: " + this.mIsProcessing);
            if(this.getmIsConnected() && !this.mIsProcessing){
                onConnecting(pbDownButton);
                connectingOperationBle("DOWN");
            }
        }
        else if(TELE_MOD_CURNT == TELE_MOD_WIFI){
            connectingOperationInternet(DOWN);
        }
        else if((selected_blindMC.isCloudInternetConnected() == 1)){
            publish("DOWN");
        }
    }

    /**
     * Same dispatch as the up button; the stop path passes STOP ("STOP") to both the BLE task and
     * publish.
     */
    public void bBlindStopButtonOnClick (View v){
        System.out.println(selected_blindMC.isCloudInternetConnected()+ "devuser new");

        if (TELE_MOD_CURNT == TELE_MOD_BLUETOOTH){
            Log.d(TAG, "bBlindUpButtonOnClick : mIsConnected: " + this.getmIsConnected() + "; mIsProcessing: " + this.mIsProcessing);
            if(this.getmIsConnected() && !this.mIsProcessing){
                onConnecting(pbStopButton);
                connectingOperationBle(STOP);
            }
        }
        else if(TELE_MOD_CURNT == TELE_MOD_WIFI){
            connectingOperationInternet(STOP);
        }
        else if(selected_blindMC.isCloudInternetConnected() == 1) {
            publish(STOP);
        }
    }


    /**
     * A tap replaces any long-press selection: every dot turns silver and channel_arr is emptied
     * before the tapped channel is handled.
     */
    public void bBlindChannelBtnOnClick (View v){
        resetDotColor();
        selected_blindMC.channel_arr.clear();
        switch (v.getId()){
            case R.id.imgChannel1:
                // Wi-Fi mode leaves every dot silver and sends nothing; in that mode the dots are
                // already hidden by cloudUIModeInit.
                if(TELE_MOD_CURNT == TELE_MOD_WIFI ) break;
                if(TELE_MOD_CURNT == TELE_MOD_BLUETOOTH) {
                    connectingOperationBle("CHANNELBTN1");
                    imgChannelDot1.setBackgroundResource(R.drawable.dot_green);
                    break;
                }
                // In cloud mode a tap sends nothing yet. It only marks the dot and sets
                // channelCountWifi, which the next up, stop or down publish turns into channel
                // step pairs.
                if(selected_blindMC.isCloudInternetConnected() == 1 ) {
                    imgChannelDot1.setBackgroundResource(R.drawable.dot_green);
                    channelCountWifi = 1;
                }
                break;
            case R.id.imgChannel2:
                if(TELE_MOD_CURNT == TELE_MOD_WIFI ) break;
                if(TELE_MOD_CURNT == TELE_MOD_BLUETOOTH) {
                    connectingOperationBle("CHANNELBTN2");
                    imgChannelDot2.setBackgroundResource(R.drawable.dot_green);
                    break;
                }
                if(selected_blindMC.isCloudInternetConnected() == 1 ) {
                    imgChannelDot2.setBackgroundResource(R.drawable.dot_green);
                channelCountWifi = 2;}
                break;
            case R.id.imgChannel3:
                if(TELE_MOD_CURNT == TELE_MOD_WIFI ) break;
                if(TELE_MOD_CURNT == TELE_MOD_BLUETOOTH) {
                    connectingOperationBle("CHANNELBTN3");
                    imgChannelDot3.setBackgroundResource(R.drawable.dot_green);
                    break;
                }
                if(selected_blindMC.isCloudInternetConnected() == 1 ) {
                imgChannelDot3.setBackgroundResource(R.drawable.dot_green);
                channelCountWifi = 3;}
                break;
            case R.id.imgChannel4:
                if(TELE_MOD_CURNT == TELE_MOD_WIFI ) break;
                if(TELE_MOD_CURNT == TELE_MOD_BLUETOOTH) {
                    connectingOperationBle("CHANNELBTN4");
                    imgChannelDot4.setBackgroundResource(R.drawable.dot_green);
                    break;
                }
                if(selected_blindMC.isCloudInternetConnected() == 1 ) {
                imgChannelDot4.setBackgroundResource(R.drawable.dot_green);
                channelCountWifi = 4;}
                break;
            case R.id.imgChannel5:
                if(TELE_MOD_CURNT == TELE_MOD_WIFI ) break;
                if(TELE_MOD_CURNT == TELE_MOD_BLUETOOTH) {
                    connectingOperationBle("CHANNELBTN5");
                    imgChannelDot5.setBackgroundResource(R.drawable.dot_green);
                    break;
                }
                if(selected_blindMC.isCloudInternetConnected() == 1 ) {
                imgChannelDot5.setBackgroundResource(R.drawable.dot_green);
                channelCountWifi = 5;}
                break;
            // The all-channels dot acts only in Bluetooth mode, where it sends "CHANNELBTNALL" and
            // lights all six dots; in the other modes the dots stay silver.
            case R.id.imgChannel6:
                if(TELE_MOD_CURNT == TELE_MOD_WIFI ) break;
                if(TELE_MOD_CURNT == TELE_MOD_BLUETOOTH) {
                    connectingOperationBle("CHANNELBTNALL");
                    imgChannelDot6.setBackgroundResource(R.drawable.dot_green);
                    imgChannelDot5.setBackgroundResource(R.drawable.dot_green);
                    imgChannelDot4.setBackgroundResource(R.drawable.dot_green);
                    imgChannelDot3.setBackgroundResource(R.drawable.dot_green);
                    imgChannelDot2.setBackgroundResource(R.drawable.dot_green);
                    imgChannelDot1.setBackgroundResource(R.drawable.dot_green);
                    break;
                }
        }


    }



    /**
     * Every listed label falls through to the default branch, so any direction string gets the
     * same handling. The channel labels are refreshed first, each shown with its name only when
     * its flag is 1 and hidden otherwise, and then the direction goes to the model's BLE task.
     */
    private void connectingOperationBle(String nextOperationDirection){
        Log.d(TAG,"connectingOperationBle , start do work");
        switch (nextOperationDirection){
            case "UP":
            case "STOP":
            case "DOWN":
            case "CHANNELBTN1":
            case "CHANNELBTN2":
            case "CHANNELBTN3":
            case "CHANNELBTN4":
            case "CHANNELBTN5":
            case "CHANNELBTNALL":


            default:
                if(selected_blindMC.getIsChannel1() == 1) {textChannel1.setText(selected_blindMC.getChannel1_name()); textChannel1.setVisibility(View.VISIBLE); }

                else textChannel1.setVisibility(View.GONE);

                if(selected_blindMC.getIsChannel2() == 1) { textChannel2.setText(selected_blindMC.getChannel2_name()); textChannel2.setVisibility(View.VISIBLE);}

                else textChannel2.setVisibility(View.GONE);

                if(selected_blindMC.getIsChannel3() == 1)  { textChannel3.setText(selected_blindMC.getChannel3_name()); textChannel3.setVisibility(View.VISIBLE);}

                else textChannel3.setVisibility(View.GONE);

                if(selected_blindMC.getIsChannel4() == 1) { textChannel4.setText(selected_blindMC.getChannel4_name()); textChannel4.setVisibility(View.VISIBLE); }

                else textChannel4.setVisibility(View.GONE);

                if(selected_blindMC.getIsChannel5() == 1) {  textChannel5.setText(selected_blindMC.getChannel5_name()); textChannel5.setVisibility(View.VISIBLE); }

                else  textChannel5.setVisibility(View.GONE);
                selected_blindMC.deviceViewAsyncTask(mContext, this.bleInstrDoer, this.bleAsyncTaskCompleteListener, nextOperationDirection);

                break;
        }

    }
    /**
     * The up-button spinner is shown for every command, including stop and down. The post body is
     * the map built by commandToPostParas and returned as-is from getParams.
     */
    public void connectingOperationInternet(String command) {
        onConnecting(pbUpButton);
        final HashMap postParas = selected_blindMC.commandToPostParas(command);
        Log.d(TAG,"connectingOperationInternet: postParas: " +
            postParas.toString());

        StringRequest postRequest = new StringRequest(Request.Method.POST, Device.getServerDBUri().toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // response
                Log.e(TAG,"onResponse: " + response);
                onConnected();
                // Success and error both end with the same "command sent" dialog; its Ok closes
                // the screen through onBackPressed.
                internetCommandAlert(command);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        if (error !=null){
                            // The toast appears only when Volley hands over a non-null error; the
                            // spinner is cleared either way.
                            Toast.makeText(mContext,"Network Operation failed. Please check Internet connection", Toast.LENGTH_SHORT).show();
                            Log.e(TAG,"onErrorResponse: " + error.getMessage());
                        }
                        onConnected();
                        internetCommandAlert(command);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                return postParas; // params passed in here.

            }

        };
        // The request goes to the shared queue from MyVolley, so the response arrives later
        // through the listeners above.
        MyVolley.getInstance(this).addToRequestQueue(postRequest); // Add to queue and done.
    }
    /**
     * For example, the command "Down" gives the message "\"Down\" command sent to remote Via
     * Wifi."
     */
    private void internetCommandAlert(String atCommand) {
        AlertDialog.Builder internetCmdDialogBuilder = new AlertDialog.Builder(this);

        String aMessage = "\""+atCommand+"\"" + " command sent to remote Via Wifi.";
        internetCmdDialogBuilder.setTitle("Wifi command sent");
        internetCmdDialogBuilder
                .setMessage(aMessage).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                BlindMultiChannelActivity.this.onBackPressed();
            }
        });
        internetCmdDialogBuilder.show();
    }


    /**
     * Shows all three spinners, and each onConnecting call also sets mIsProcessing.
     */
    @Override
    public void startProcessingUI(){
        super.startProcessingUI();
        this.onConnecting(this.pbDownButton);
        this.onConnecting(this.pbStopButton);
        this.onConnecting(this.pbUpButton);
    }

    @Override
    public void endProcessingUI(){
        super.endProcessingUI();
        this.onConnected();
    }

    /**
     * Setting mIsProcessing here is what makes the Bluetooth button handlers and getDeviceChannel
     * ignore presses until onConnected runs. Only the given spinner is shown, and the three button
     * icons are reset.
     */
    public void onConnecting(ProgressBar blindButton) {

        this.mIsProcessing = true;

        blindButton.setVisibility(ProgressBar.VISIBLE);
        this.upButton.setImageResource(R.drawable.ic_blind_up_blue);
        this.stopButton.setImageResource(R.drawable.off_button_broil_king);

        this.downButton.setImageResource(R.drawable.ic_blind_down_blue);
    }

    /**
     * Clears the processing flag and hides every spinner; it is called at the end of every command
     * path and task callback in this class.
     */
    public void onConnected() {
        this.mIsProcessing = false;

        // End the progress
        this.pbDownButton.setVisibility(ProgressBar.INVISIBLE);
        this.pbUpButton.setVisibility(ProgressBar.INVISIBLE);
        this.pbStopButton.setVisibility(ProgressBar.INVISIBLE);

        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Every call asks the system to turn Wi-Fi on, whatever mode the screen is in.
        wifiManager.setWifiEnabled(true);
        // Outside cloud mode, each call schedules a weather refresh five seconds later on the
        // handler of the calling thread. A successful response is saved, a failure stores the
        // unavailable info, and the outside label is set from the Weather object's current degree
        // value.
        if (selected_blindMC.isCloudInternetConnected() != 1) {
            final Handler handler1 = new Handler();
            handler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < devicess.size(); i++) {
                        if (devicess.get(i).getType().equals("Weather")) {
                            final Weather tempWeather = (Weather) devicess.get(i);

                            tempWeather.updateWeather(BlindMultiChannelActivity.this.mContext, zone,
                                    new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            tempWeather.saveWeather(mContext, response.toString());
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            tempWeather.saveUnavailableInfo(mContext);
                                        }
                                    });
                            outsideTemp.setText(tempWeather.getWeatherDegree());

                        }
                    }

                }
            }, 5000);
        }
    }


    /**
     * Example: 20.0 °C gives 68.0, shown as 68; 20.1 °C gives 68.18, which rounds up to 69.
     * insideTemp must already be bound by onCreate.
     */
    public static void setInsideTemp(float temp){
        // Celsius to Fahrenheit, rounded up
        insideTemp.setText(String.valueOf((int)Math.ceil(temp * 1.8 + 32)));
    }

    /**
     * Case 4 falls through into case 5, so 4 channels hide dots 5 and 6, 5 channels hide dot 6,
     * and any other count hides nothing.
     */
    private void adjustDotsNumber(int channelNum){
        switch (channelNum){
            case 4:
                imgChannelDot5.setVisibility(View.GONE);
            case 5:
                imgChannelDot6.setVisibility(View.GONE);
            default:
                break;
        }
    }

    /**
     * Uses the same scale as channelGetter's result. Channel_num + 1, the "all channels on" value,
     * lights all six dots. Any other out-of-range value, negative or above channel_num + 1, is
     * only logged.
     */
    private void adjustDotsColor(int channel){
        if(channel > selected_blindMC.getChannel_num() || channel < 0 ){
            if (channel == selected_blindMC.getChannel_num()+1) {
                imgChannelDot1.setBackgroundResource(R.drawable.dot_green);
                imgChannelDot2.setBackgroundResource(R.drawable.dot_green);
                imgChannelDot3.setBackgroundResource(R.drawable.dot_green);
                imgChannelDot4.setBackgroundResource(R.drawable.dot_green);
                imgChannelDot5.setBackgroundResource(R.drawable.dot_green);
                imgChannelDot6.setBackgroundResource(R.drawable.dot_green);
            } else {
                Log.d(TAG, "adjustDotsColor: channel/channelNumb:" + channel + "/" + selected_blindMC.getChannel_num());
            }
            return;
        }

        // For an in-range channel all dots turn silver and then the one matching dot turns green;
        // 0 leaves them all silver.
        resetDotColor();
        switch (channel){

            case 6:
                imgChannelDot6.setBackgroundResource(R.drawable.dot_green);
                break;
            case 5:
                imgChannelDot5.setBackgroundResource(R.drawable.dot_green);
                break;
            case 4:
                imgChannelDot4.setBackgroundResource(R.drawable.dot_green);
                break;
            case 3:
                imgChannelDot3.setBackgroundResource(R.drawable.dot_green);
                break;
            case 2:
                imgChannelDot2.setBackgroundResource(R.drawable.dot_green);
                break;
            case 1:
                imgChannelDot1.setBackgroundResource(R.drawable.dot_green);
                break;
            default:
                break;
        }
    }

    private void resetDotColor(){
        imgChannelDot1.setBackgroundResource(R.drawable.dot_silver);
        imgChannelDot2.setBackgroundResource(R.drawable.dot_silver);
        imgChannelDot3.setBackgroundResource(R.drawable.dot_silver);
        imgChannelDot4.setBackgroundResource(R.drawable.dot_silver);
        imgChannelDot5.setBackgroundResource(R.drawable.dot_silver);
        imgChannelDot6.setBackgroundResource(R.drawable.dot_silver);
    }
    /**
     * Only hides views; up and down stay visible, and the stop handler still sends commands if
     * stopButton is shown again elsewhere.
     */
    @Override
    public void cloudUIModeInit(){
        this.pbUpButton.setVisibility(ProgressBar.INVISIBLE);
        this.pbDownButton.setVisibility(ProgressBar.INVISIBLE);
        this.stopButton.setVisibility(View.GONE);
        this.pbStopButton.setVisibility(View.GONE);
        this.imgChannelDot1.setVisibility(View.GONE);
        this.imgChannelDot2.setVisibility(View.GONE);
        this.imgChannelDot3.setVisibility(View.GONE);
        this.imgChannelDot4.setVisibility(View.GONE);
        this.imgChannelDot5.setVisibility(View.GONE);
        this.imgChannelDot6.setVisibility(View.GONE);
        bSetChannel.setVisibility(View.INVISIBLE);
    }
    public void setButtonOnClick(View v){
        getDeviceChannel();
    }

    /**
     * Starts a channel probe and forces it to save its result by setting the state to "Off". It
     * does nothing while disconnected, busy, or without an instruction sender. The stop spinner
     * stays on until the probe's onConnected runs.
     */
    private void getDeviceChannel(){
        // Setting the state to "Off" before the probe means channelGetter's onPostExecute will
        // save the channel it finds and set the state to "On".
        if(this.getmIsConnected() && !this.mIsProcessing){
                if (bleInstrDoer == null){
                    Log.e(TAG,"getVersion : no instrDoer available.");
                    return;
                }
            onConnecting(pbStopButton);
            selected_blindMC.setState("Off");
            settingflag = true;
            getChannelFromDevice();
        }
    }

    /**
     * A new channelGetter is created for each call, because an AsyncTask instance can be executed
     * only once.
     */
    private void getChannelFromDevice(){
        if (bleInstrDoer == null){
            Log.e(TAG,"getChannelFromDevice: bleInstrDoer is null");
        }else {
            new channelGetter().execute();
        }
    }

    private void setChanneltoDeviceNOperation(String nextOperationDirection){
        Log.d("asd", String.valueOf(selected_blindMC.getChannel()));
        if(deviceChannel != selected_blindMC.getChannel()) {
            if (bleInstrDoer == null) {
                Log.e(TAG, "setChanneltoDeviceNOperation: bleInstrDoer is null ");

            }
        }
    }

    /**
     * Runs the whole probe on a background thread, since it sleeps and waits on BLE replies; only
     * onPostExecute touches fields and views.
     */
    private class channelGetter extends AsyncTask<Void, Void, Integer>{
        String response_reg = "";

        @Override
        protected Integer doInBackground(Void... voids) {
            Log.d(TAG,"doInBackground : Channel Getter start working.");
            boolean allChannelsOn = true;
            int lastOnChannel= 0;
            Log.d(TAG,"doInBackground : getter press channel down: ");
            Log.d(TAG,"doInBackground :start safe time sleep");
            // Waits 3.5 s before the first button press; an interrupt is only logged and the probe
            // continues.
            try {
                Thread.sleep(3500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.d(TAG,"doInBackground : end safe time sleep");
            try {
                // Presses the remote's channel button: down now, then up after 100 ms in the next
                // block. A missing or illegal reply is logged and the probe carries on.
                bleInstrDoer.instructionSendWaitCheck(selected_blindMC.CHANNEL_BUTTON_DOWN,
                        BleInstructions.getReplPatrnFromCommd(selected_blindMC.CHANNEL_BUTTON_DOWN));
            } catch (NoBleResponseException e) {
                e.printStackTrace();
            } catch (BleCommandNotLegalException e) {
                e.printStackTrace();
            }
            try {
                Thread.sleep(100);
                bleInstrDoer.instructionSendWaitCheck(selected_blindMC.CHANNEL_BUTTON_UP,
                        BleInstructions.getReplPatrnFromCommd(selected_blindMC.CHANNEL_BUTTON_UP));
                Thread.sleep(20);
                // Reads channel_num - 1 analog inputs starting at input 4. For example, a
                // 5-channel blind queries AT+ADC4? to AT+ADC7?, which are channels 1 to 4.
                for(int i_ch = 0;i_ch<selected_blindMC.getChannel_num() -1;i_ch++){
                    int adc = i_ch + 4;
                    String cmd = "AT+ADC" + Integer.toString(adc) + "?";
                    boolean current_ch_on = false;
                    // With a flashing signal, each input is read eight times and the channel
                    // counts as on if any reading says so; otherwise one reading decides.
                    if (selected_blindMC.getIsSignalFlashing()) {
                        current_ch_on = false;
                        // the signal may flash, so any "on" reading among several counts
                        for (int j = 0; j < 8; j++) {
                            response_reg = "OK\\+ADC" + Integer.toString(adc) + "(.*)";
                            try {
                                bleInstrDoer.instructionSendWaitCheck(cmd, response_reg);
                            } catch (NoBleResponseException e) {
                                e.printStackTrace();
                            } catch (BleCommandNotLegalException e) {
                                e.printStackTrace();
                            }
                            // Finds the reply that matches the pattern among the responses
                            // collected by the listener; the reset afterwards keeps this reply out
                            // of the next read.
                            current_ch_on = current_ch_on || selected_blindMC.isChannelOn(bleInstrDoer.findAMatchInList(bleAsyncTaskCompleteListener.getBleResponse(), response_reg));
                            bleTaskCompListener.resetBleResponse();
                        }
                    } else {
                        response_reg = "OK\\+ADC" + Integer.toString(adc) + "(.*)";
                        try {
                            bleInstrDoer.instructionSendWaitCheck(cmd, response_reg);
                        } catch (NoBleResponseException e) {
                            e.printStackTrace();
                        } catch (BleCommandNotLegalException e) {
                            e.printStackTrace();
                        }
                        current_ch_on = selected_blindMC.isChannelOn(bleInstrDoer.findAMatchInList(bleAsyncTaskCompleteListener.getBleResponse(), response_reg));

                        bleTaskCompListener.resetBleResponse();
                    }
                    // lastOnChannel ends as the highest channel found on, and one off reading is
                    // enough to clear allChannelsOn.
                    if(current_ch_on == true){
                        lastOnChannel = i_ch+1;
                    }
                    else{
                        allChannelsOn = false;
                    }
                }
                Log.d(TAG,"doInBackground :start safe time sleep");
                Thread.sleep(3500);
                Log.d(TAG,"doInBackground : end safe time sleep");
            } catch (InterruptedException e) {
                // An exception that reaches this catch ends the loop early, and the flags keep the
                // values they had at that point.
                e.printStackTrace();
            } catch (NoBleResponseException e) {
                e.printStackTrace();
            } catch (BleCommandNotLegalException e) {
                e.printStackTrace();
            }
            // Example with 5 channels: every read on returns 6, the "all" value; only channel 2 on
            // returns 2; no channel on returns 5. With a 1-channel blind the loop never runs, so
            // the result is 2.
            if (allChannelsOn == true){
                return selected_blindMC.getChannel_num()+1;
            }
            else{
                if (lastOnChannel == 0)
                    return selected_blindMC.getChannel_num();
                else
                    return lastOnChannel;
            }
        }


        @Override
        protected void onPostExecute(Integer deviceChn) {
            // The reading is always kept in deviceChannel, but it is saved to the model and
            // database only while the state is "Off". onConnected then clears the spinner started
            // by getDeviceChannel.
            deviceChannel = deviceChn;
            Log.d(TAG,"onPostExecute : update device channel: " + deviceChannel);
            if(!isAlreadySet()) {
                Log.d(TAG, "onPostExecute : try to saving");
                selected_blindMC.setChannel(deviceChn);
                selected_blindMC.setState("On");

                savingStateChannel();
            }
            onConnected();
        }
    }


    /**
     * Presses the channel button until the remote moves from deviceChannel to the model's channel,
     * then runs the pending direction.
     */
    private class channelSetter extends AsyncTask<String, Void, Integer>{
        String nextOpDirection = STOP;
        @Override
        protected Integer doInBackground(String... strings) {

            nextOpDirection = strings[0];
            // Each press is a down then up with 100 ms gaps, followed by a 3.5 s wait. Failed
            // presses are only logged, and the target channel is returned anyway.
            int btnDwnTimes = pressButtonTimes(deviceChannel, selected_blindMC.getChannel(), selected_blindMC.getChannel_num());
            try {
                for (int i = 0; i < btnDwnTimes; i++) {
                    bleInstrDoer.instructionSendWaitCheck(selected_blindMC.CHANNEL_BUTTON_DOWN, BleInstructions.getReplPatrnFromCommd(selected_blindMC.CHANNEL_BUTTON_DOWN));
                    Thread.sleep(100);
                    bleInstrDoer.instructionSendWaitCheck(selected_blindMC.CHANNEL_BUTTON_UP, BleInstructions.getReplPatrnFromCommd(selected_blindMC.CHANNEL_BUTTON_UP));
                    Thread.sleep(100);
                }
                Log.d(TAG,"doInBackground :start safe time sleep");
                Thread.sleep(3500);
                Log.d(TAG,"doInBackground : end safe time sleep");
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (NoBleResponseException e) {
                e.printStackTrace();
            } catch (BleCommandNotLegalException e) {
                e.printStackTrace();
            }
            return selected_blindMC.getChannel();
        }


        @Override
        protected void onPostExecute(Integer userChn) {
            // Records the target as the device's channel and clears the spinners before sending
            // the pending command.
            deviceChannel = userChn;
            onConnected();

            // The argument must equal a constant exactly; for example "Up" matches UP, but "UP"
            // does not. Any other value ends here with no follow-up command.
            switch (nextOpDirection) {
                case UP:
                    connectingOperationBle("UP");
                    break;
                case STOP:
                    connectingOperationBle("STOP");

                    break;
                case DOWN:
                    connectingOperationBle("DOWN");
                    break;
                case CHANNELBTN1:
                    connectingOperationBle("CHANNELBTN1");
                    break;
                case CHANNELBTN2:
                    connectingOperationBle("CHANNELBTN2");
                    break;
                case CHANNELBTN3:
                    connectingOperationBle("CHANNELBTN3");
                    break;
                case CHANNELBTN4:
                    connectingOperationBle("CHANNELBTN4");
                    break;
                case CHANNELBTN5:
                    connectingOperationBle("CHANNELBTN5");
                    break;
                case CHANNELBTNALL:
                    connectingOperationBle("CHANNELBTNALL");
                    break;

            }
            return;
        }

        /**
         * Example: going from 2 to 4 gives delta 2, so 3 presses. Going from 4 to 2 with 5
         * channels gives 5 + 1 - 2 + 1 = 5 presses, wrapping past the last channel. The same
         * channel gives 0 presses.
         */
        private int pressButtonTimes(int cur, int target, int maxCh){
            int presstimes = 0;
            int delta = target - cur;
            if(delta > 0 ) {
                return presstimes = delta + 1;
            }
            else if(delta<0){
                // wrap around past the last channel
                delta = cur - target;
                return presstimes = maxCh + 1 - delta + 1;
            }
            else{
                Log.d(TAG,"pressButtonTimes : false alert, already in target channel");
                return 0;
            }
        }
    }
}
