/*
 * Drives the control screen for one grill device, taking its readings and sending its commands
 * over Bluetooth LE or over an MQTT cloud link. onCreate chooses the transport from the launch
 * intent's connection mode, and onResume/onPause start and stop the cloud connection and its
 * 7-second status poll. Bluetooth frames arrive in onBleGattDataReceived and are parsed by
 * processBleResponse into the shared torteRelControllerReadings map. onStatusUpdate copies that
 * map into temperatureSet through temperatureOnUpdate and refreshDigits, which fill the dial and
 * the three temperature views. User actions from buttons, the dial, the timer pickers and the
 * dialogs all end in addIntoQueryManagementQueue, which hands each command to the parent's
 * Bluetooth queue or turns it into an MQTT publish, depending on isOnWiFiMode.
 */
package com.TorteRel.Device.Blind;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TorteRel.Device.Device;
import com.TorteRel.Device.DeviceBaseBleActivity;
import com.TorteRel.R;
import com.TorteRel.RecyclerViewAdapterRecipe;
import com.TorteRel.Zone;
import com.TorteRel.util.AlertReceiver;
import com.PreferenceHelper;
import com.android.volley.toolbox.StringRequest;
import com.dualcores.swagpoints.SwagPoints;
import com.torvoto.commands.BleInstructions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the parent's Bluetooth hooks (service discovery, data received, command completion,
 * queueing) so the same screen also works when the parent's Bluetooth queue is bypassed for the
 * cloud link.
 */
public class BlindActivity extends DeviceBaseBleActivity {

    //UI definition
    private ImageButton offButton, smokeButton, roastButton, grillButton;
    private TextView chosenDectectorLabel, leftTempLabel, rightTempLabel, targetTemperatureTextView,
            currentTemperatureTextView, leftTempTextView, rightTempTextView, offButtonLabel,
            remainingSeconds, remainingSecondMessage, timerMessageTextView;
    private Button backButton;
    private RelativeLayout loggingPage, timerRelativeLayout, questionAnswerLayout, recipePageRelativeLayout;
    public RelativeLayout recipe_detail_page;
    private ProgressBar timerProgressBar;
    private EditText wifiNameEditText;
    private EditText wifiPasswordEditText;
    private RadioButton rdbFah, rdbCel;
    private ImageView btnOk;
    private ConstraintLayout settinggPage;
    public LinearLayout waitingscreenLayout;
    public TextView contentOnFAQ, deviceNameSettingPageTextView;
    private TextView testing;

    //class or third party library
    private SwagPoints swagPointsMain;

    //Flags and message transfer
    private String chosenTempDectector, leftTempDectector, rightTempDectector;
    private boolean isBluetoothReady;
    /**
     * Maps a detector name ("Grill", "Probe1", "Probe2") to a map from "Current Temperature" and
     * "Target Temperature" to an Integer in the unit currently shown, so refreshDigits can read
     * any slot by name.
     */
    private HashMap temperatureSet = new HashMap<>();
    /**
     * Latest controller values keyed by the constants below. The code treats the temperatures here
     * as Fahrenheit and converts them only when it displays them.
     */
    HashMap<String, Integer> torteRelControllerReadings = new HashMap<>();
    /**
     * Within this class these strings are only keys into torteRelControllerReadings, so their
     * exact text matters only in that each one differs from the others.
     */
    public static final String CURRENT_MODE = "currentMode";
    public static final String CURRENT_GRILL_TEMPERATURE = "currentGrillTemperature";
    public static final String CURRENT_PROBE_1_TEMPERATURE = "currentProbe_1_Temperature";
    public static final String CURRENT_PROBE_2_TEMPERATURE = "currentProbe_2_Temperature";
    public static final String TARGET_GRILL_TEMPERATURE = "grillSetTemperature";
    public static final String TARGET_PROBE_1_TEMPERATURE = "probe_1_Set_Temperature";
    public static final String TARGET_PROBE_2_TEMPERATURE = "probe_2_Set_Temperature";
    public static final String IS_MODULE_ON = "isModuleIsOn";
    public static final String CURRENT_ALARM_HOURS = "current alarm hours";
    public static final String CURRENT_ALARM_MINUTES = "Current alarm minutes";
    public static final String TARGET_ALARM_HOURS = "Target alarm hours";
    public static final String TARGET_ALARM_MINUTES = "Target alarm minutes";
    public static final String ELAPSED_TIME = "elapsed time";
    public static final String WIFI_CID = "WIFI CID";

    /**
     * Cached copy of IS_MODULE_ON, refreshed by onStatusUpdate. The power button, the dial
     * listener and the dial touch handler read it, and only the value 1 counts as on.
     */
    private int isModuleOn = 0;
    /**
     * True while the waiting screen covers the view. The first Bluetooth data string clears it in
     * processBleResponse, and onResume sets it again.
     */
    boolean isLoading = true;

    //Cmd:
    public static final String CELSIUS_MODE_ON = "{\"id\":1932,\"method\":\"SetTemperatureMode\",\"params\":{\"temperatureMode\":\"C\"}}";
    /**
     * This command and the Celsius one above are queued whenever the unit preference is applied,
     * so the controller switches along with the dial range.
     */
    public static final String FAHRENHEIT_MODE_ON = "{\"id\":1932,\"method\":\"SetTemperatureMode\",\"params\":{\"temperatureMode\":\"F\"}}";
    public Runnable requestStatusRunnable;
    /**
     * Only its pending callbacks are removed in the shown code (in onPause and on final back), so
     * nothing queued on it outlives the visible screen.
     */
    private Handler requestStatusHandler = new Handler(); //Query temperatures
    public Runnable wifiStatusRunnable;
    /**
     * Carries the self-reposting cloud status poll set up in onResume. Removing its callbacks is
     * the only thing that stops that chain.
     */
    private Handler wifiRequestHandler = new Handler(); //Query Command
    /**
     * Dial limits in Fahrenheit. The minimum changes to 50 when a probe is the chosen detector and
     * back to 180 for the Grill; Celsius limits are derived from these each time.
     */
    private int TEMP_MIN_FAHRENHEIT = 180, TEMP_MAX_FAHRENHEIT = 600;//UI temperature
    /**
     * Last dial value that fell inside the allowed range. onStopTrackingTouch snaps the dial back
     * to it and sends it, so points outside the range never reach the controller.
     */
    private int lastValidPoint = 50;
    /**
     * Counts onCreate and onResume calls since the last pause: 2 after a fresh launch, 1 after a
     * return from the background, which onResume treats as a lost connection.
     */
    private int progressIndex = 0;
    Blind selected_blind;
    String hubID;
    int currentConnectionMode;
    IoTHandlerUsingMQTT ioTHandlerUsingMQTT;
    private boolean isOnWiFiMode;
    boolean isBleAvailable;
    private Context mContext = this;
    /**
     * Filled in onCreate so that index 0 is a placeholder and indices 1 to 3 match the mode
     * numbers used by resetModeButtonColourBasedOnReadings.
     */
    String[] cmdName = new String[4];
    int[] preSetValues = new int[4];
    public ArrayList<String> allResponse = new ArrayList<>();

    StringRequest result = null, upload = null;
    boolean isFirmwareUpdated = false;
    Zone zone;

    private boolean isTimerTicking = false;
    private int setAlarmHours = 0, setAlarmMinutes = 0;
    private NumberPicker hoursPicker, minutesPicker;
    /**
     * Number of status frames dropped since the last command. Each command resets it to 0, and
     * processBleResponse then drops two frames before it applies another one. Starting at 99 means
     * the first frames after launch are applied at once.
     */
    int numSkippedReadings=99;

    /**
     * Holds only the dialog shown most recently, which onDestroy dismisses.
     */
    AlertDialog dialog = null;

    private final String TAG = this.getClass().getSimpleName();
    /**
     * The first five are dialog task names that applyUserChoice maps to actions.
     * TASK_SET_TEMPERATURES and TASK_CHANGE_MODE serve only as task labels in MQTT commands and
     * fall through to the unknown-task branch if given to a dialog.
     */
    public static final String TASK_JUMP_TO_SETTINGS = "Go to setting page", TASK_GO_BACK = "Go to LIST page"
                                        ,TASK_DO_NOTHING = "Do Nothing", TASK_TURN_POWER_OFF = "Turn power off",
                                        TASK_SWITCH_TO_BLE = "Switch to ble mode", TASK_SET_TEMPERATURES = "Set temperatures",
                                        TASK_CHANGE_MODE = "Change mode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onResume adds one more, so a fresh launch reaches 2 and onResume skips onConnectFailed.
        progressIndex+=1;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_blind_new);

        try {
            // Only logs the app version name and code. A missing package entry is printed and
            // ignored.
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            String info = pInfo.versionName + " | " + pInfo.versionCode;
            System.out.println("SSS Version = " + info);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        timerRelativeLayout = (RelativeLayout) findViewById(R.id.timerRelativeLayout);
        timerMessageTextView = (TextView) findViewById(R.id.timerMessage);
        timerProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        timerProgressBar.setProgress(0);

        hoursPicker = (NumberPicker) findViewById(R.id.numberPickerHours);
        hoursPicker.setMinValue(0);
        // The hour picker covers 0 to 23 and the minute picker 0 to 59, so startAlarm gets at most
        // 23*3600+59*60 = 86340 seconds.
        hoursPicker.setMaxValue(23);
        hoursPicker.setOnValueChangedListener(onValueChangeListenerHour);
        minutesPicker = (NumberPicker) findViewById(R.id.numberPickerMins);
        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);
        minutesPicker.setOnValueChangedListener(onValueChangeListenerMin);
        // Until a status frame or a timer set fills them, the timer opens at 0 and the grill counts
        // as off, as isModuleOn does.
        torteRelControllerReadings.put(IS_MODULE_ON, 0);
        torteRelControllerReadings.put(TARGET_ALARM_HOURS, 0);
        torteRelControllerReadings.put(TARGET_ALARM_MINUTES, 0);
        // selected_dev and deviceName come from the parent activity and must already be set before
        // this line runs.
        selected_blind = new Blind(selected_dev.getDeviceID(), selected_dev);

        // Takes the second dash-separated part of the device name, so "abc-123-x" gives "123". The
        // name must contain at least one '-' or the index is out of bounds.
        hubID = deviceName.split("-")[1];
        System.out.println("SSS The hub id is "  + hubID);

        // The zone is kept only so it can be passed on when applyUserChoice relaunches this screen
        // in Bluetooth mode.
        zone = (Zone) getIntent().getSerializableExtra("Zone");
        //bluetooth initiation
        isBleAvailable = getIntent().getBooleanExtra("IS BLE Available", true);
        currentConnectionMode = getIntent().getIntExtra("Connection mode", 0);

        // Bluetooth-only mode with no Bluetooth available offers only a way back to the device
        // list.
        if (!isBleAvailable && currentConnectionMode == 3) {
            displayAlert("No Bluetooth Connection Available", "Please go back to the device list page and choose Automatic or WiFi mode.", "OK", TASK_GO_BACK);
        }

        // 1: automatic, 2: WiFi only, 3: Bluetooth only
        if (currentConnectionMode == 1) {
            isOnWiFiMode = true;
            isBluetoothReady = isBleAvailable;
        } else if (currentConnectionMode == 2) {
            isOnWiFiMode = true;
            isBluetoothReady = false;
        } else if (currentConnectionMode == 3) {
            isOnWiFiMode = false;
            isBluetoothReady = isBleAvailable;
        } else {
            Log.e(TAG, "SSS There is something wrong with current connection mode.");
            onBackPressed();
        }
        System.out.println("SSS Bluetooth availble  = " + isBleAvailable);

        // Preset Fahrenheit targets per mode: smoke 225, cook 350, high 600, the same figures the
        // three mode buttons write to the dial.
        cmdName = new String[]{"N/A","Set_SmokeMode", "Set_CookMode", "Set_HighMode"};
        preSetValues = new int[]{0,225,350,600};
        System.out.println("SSS cmd names = " + Arrays.toString(preSetValues));

        //Layout definition:
        HashMap map = new HashMap<>();
        // The same inner map is stored under all three detector names. This works only because
        // temperatureOnUpdate always replaces an entry with a new map instead of writing into the
        // shared one.
        map.put("Current Temperature", 0);
        map.put("Target Temperature", 0);
        temperatureSet.put("Grill", map);
        temperatureSet.put("Probe1", map);
        temperatureSet.put("Probe2", map);
        // Starts with the Grill in the middle of the dial and the two probes in the side views.
        // The half-moon buttons rotate these three names.
        chosenTempDectector = "Grill";
        leftTempDectector = "Probe1";
        rightTempDectector = "Probe2";

        offButton = (ImageButton) findViewById(R.id.offButton);
        smokeButton = (ImageButton) findViewById(R.id.smokeButton);
        roastButton = (ImageButton) findViewById(R.id.roastButton);
        grillButton = (ImageButton) findViewById(R.id.grillButton);
        waitingscreenLayout = (LinearLayout) findViewById(R.id.waitingscreenLayout);
        testing = (TextView) findViewById(R.id.testing);
        backButton = (Button) findViewById(R.id.backButton);
        loggingPage = (RelativeLayout) findViewById(R.id.loggingPage);
        targetTemperatureTextView = (TextView) findViewById(R.id.targetTemperatureTextView);
        currentTemperatureTextView = (TextView) findViewById(R.id.currentTemperatureTextView);
        targetTemperatureTextView.setText("");
        leftTempLabel = (TextView) findViewById(R.id.leftTempLabel);
        rightTempLabel = (TextView) findViewById(R.id.rightTempLabel);
        chosenDectectorLabel = (TextView) findViewById(R.id.chosenDectectorLabel);
        leftTempTextView = (TextView) findViewById(R.id.leftTemp);
        rightTempTextView = (TextView) findViewById(R.id.rightTemp);
        offButtonLabel = (TextView) findViewById(R.id.offButtonLabel);
        rdbFah = (RadioButton) findViewById(R.id.rdb_fahrenheit);
        rdbCel = (RadioButton) findViewById(R.id.rdb_celsius);
        btnOk = (ImageView) findViewById(R.id.btn_ok);
        wifiNameEditText = (EditText) findViewById(R.id.editTextWiFi);
        wifiPasswordEditText = (EditText) findViewById(R.id.editTextWifiPassword);
        settinggPage = (ConstraintLayout) findViewById(R.id.setting_page_overlay);
        // The settings overlay starts hidden and opens only from the setting button or the
        // firmware dialog.
        settinggPage.setVisibility(View.GONE);
        remainingSeconds = (TextView) findViewById(R.id.remainingSecondTextView);
        remainingSecondMessage = (TextView) findViewById(R.id.remainingSecondMessageTextView);

        questionAnswerLayout = (RelativeLayout) findViewById(R.id.questionAnswerRelativeLayout);
        contentOnFAQ = (TextView) findViewById(R.id.faq_content);
        deviceNameSettingPageTextView = (TextView) findViewById(R.id.deviceNameTextView);

        // Must run before onResume, which sets the dial's min and max on swagPointsMain.
        setUpSwagPoint();

        // In WiFi mode Bluetooth is not started here. onResume opens the MQTT link instead, and
        // switchToBletoothMode can still start Bluetooth later.
        if (isOnWiFiMode) {
            System.out.println("SSS Start on wifi mode.");
        } else {
            System.out.println("SSS Initiating bluetooth in onCreate from " + TAG + " selected_dev = " + selected_dev.toString());
            init_setup_bluetooth();
            bluetooth_checking();
        }

        //Recipes lines added
        recipePageRelativeLayout = (RelativeLayout) findViewById(R.id.recipePage);
        recipe_detail_page = (RelativeLayout) findViewById(R.id.recipe_detail_Layout);
        // Fills the recipe list with an adapter given this activity; the list stays hidden until
        // onRecipeTextViewClick.
        initRecyclerView();

        //wifi commands added
        ioTHandlerUsingMQTT = new IoTHandlerUsingMQTT(this);
    }

    private void initRecyclerView(){
        Log.d(TAG, "SSS initRecyclerView: called in device screen.");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recipe_recycleview);
        // A vertical LinearLayoutManager is attached after the adapter; the list is drawn only
        // once both are set.
        RecyclerViewAdapterRecipe adapter = new RecyclerViewAdapterRecipe(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void onCreateInit() {
        // Overrides the parent's init hook with a log line only, so the parent's version of it
        // does not run for this screen.
        System.out.println("Disable parent class functionalities");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing the last dialog here keeps its window from outliving the activity. The field
        // is cleared so nothing refers to the closed dialog.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The recipe overlay is always hidden on return, whatever state it was left in.
        recipePageRelativeLayout.setVisibility(View.GONE);

        progressIndex+=1;
        System.out.println("SSS The progress index = " + progressIndex + " 1: Resume only from background. 2: Via onCreate then resume");
        // After onPause reset the counter to 0, this call makes it 1, so a return from the
        // background is handled as a failed connection. A fresh launch reaches 2 and skips this
        // branch.
        if (progressIndex < 2) {
            onConnectFailed();
        }

        wifiNameEditText.setHint("");
        wifiPasswordEditText.setHint("");
        // Prefills the SSID field from the phone's current network and leaves the password field
        // as it is.
        wifiNameEditText.setText(getWifiNameFromSystem());

        // Load Temperature Mode from check the preference data.
        if (PreferenceHelper.read("Is_Fahrenheit_Mode", true)) {
            rdbFah.setChecked(true);
            // In Fahrenheit the dial spans TEMP_MIN_FAHRENHEIT to 600. In Celsius the same limits
            // are converted, so 180..600 becomes 82..316 and a probe minimum of 50 becomes 10.
            swagPointsMain.setMax(TEMP_MAX_FAHRENHEIT);
            swagPointsMain.setMin(TEMP_MIN_FAHRENHEIT);
        } else {
            rdbCel.setChecked(true);
            swagPointsMain.setMin(fahrenheitToCelsius(TEMP_MIN_FAHRENHEIT));
            swagPointsMain.setMax(fahrenheitToCelsius(TEMP_MAX_FAHRENHEIT));
        }

        // The waiting screen covers the view until processBleResponse receives its first data
        // string.
        waitingscreenLayout.setVisibility(View.VISIBLE);
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        isLoading = true;

        if (isOnWiFiMode) {
            // The MQTT client is set up and connected on every resume, because onPause always
            // disconnects it.
            ioTHandlerUsingMQTT.initMQTTConnection();
            ioTHandlerUsingMQTT.connectCloud();

            // Poll the cloud for status every 7 seconds
            wifiStatusRunnable = new Runnable() {
                @Override
                public void run() {
                    ioTHandlerUsingMQTT.queryStatus();
                    wifiRequestHandler.postDelayed(wifiStatusRunnable, 7000);
                }
            };
            // The first query runs 7 s after resume. The runnable then reposts itself, so polling
            // continues until onPause, final back or switchToBletoothMode removes the handler's
            // callbacks.
            wifiRequestHandler.postDelayed(wifiStatusRunnable, 7000);

        }

        remainingSecondMessage.setVisibility(View.GONE);
        remainingSeconds.setVisibility(View.GONE);
        deviceNameSettingPageTextView.setText(deviceName);
        loadContentFAQ();
        timerRelativeLayout.setVisibility(View.GONE);
        // The elapsed-time reading restarts at 0 minutes on each resume, until a Bluetooth
        // "ElapsedTime" line overwrites it.
        torteRelControllerReadings.put(ELAPSED_TIME, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("SSS ON PAUSE IS HERE.");
        // Resetting to 0 lets the next onResume bring the counter to only 1, which signals a
        // return from the background.
        progressIndex = 0;
        // Both polling chains are cut so that no status query fires while the screen is not
        // visible.
        requestStatusHandler.removeCallbacksAndMessages(null);
        wifiRequestHandler.removeCallbacksAndMessages(null);

        if (isOnWiFiMode) {
            ioTHandlerUsingMQTT.disconnectMQTT();
        }
    }

    @Override
    public void onBackPressed() {
        // While the 25-second countdown after sending WiFi credentials runs, back is ignored
        // entirely; the countdown's onFinish calls this method itself once the flag is cleared.
        if (isTimerTicking) {
            System.out.println("SSS ingore back button press due to timer ticking.");
        }
        else {
            // Overlays close one per press, innermost first: recipe detail, recipe list, timer,
            // FAQ. Only when none of these is visible does the activity itself stop polling and go
            // back.
            if (recipe_detail_page.getVisibility()==View.VISIBLE){
                recipe_detail_page.setVisibility(recipe_detail_page.GONE);
            }
            else if (recipePageRelativeLayout.getVisibility()== View.VISIBLE) {
                recipePageRelativeLayout.setVisibility(View.GONE);
            }

            else if (timerRelativeLayout.getVisibility() == View.VISIBLE) {
                timerRelativeLayout.setVisibility(View.GONE);
            }

            else if (recipePageRelativeLayout.getVisibility() == View.VISIBLE) {
                recipePageRelativeLayout.setVisibility(View.GONE);
            }
            else if (questionAnswerLayout.getVisibility() == View.VISIBLE) {
                questionAnswerLayout.setVisibility(View.GONE);
            } else {
                // Polling and the MQTT link are shut down before super.onBackPressed so that no
                // callback reaches a finishing activity.
                requestStatusHandler.removeCallbacksAndMessages(null);
                wifiRequestHandler.removeCallbacksAndMessages(null);

                System.out.println("SSS Back button pressd.");
                progressIndex = 0;

                if (isOnWiFiMode) {
                    ioTHandlerUsingMQTT.disconnectMQTT();
                }
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onBleGattServiceDiscovered() {
        super.onBleGattServiceDiscovered();

        // bleInstrDoer comes from the parent. Without it the setup commands are skipped and only
        // an error is logged.
        if (bleInstrDoer != null) {
            System.out.println("SSS Bluetooth is discovered. Ready to send command? ");
            // Gives the Bluetooth service a reference to this activity.
            mBluetoothLeService.setBlindActivity(this);

            // Queued in this order: notification setup, MTU request, then a first temperature
            // query, so the initial status request comes after the link setup steps.
            addIntoQueryManagementQueue("Not available", "Set up notification"); //Important
            addIntoQueryManagementQueue("Not available", "Request MTU");
            addIntoQueryManagementQueue("{\"id\":1932, \"method\":\"GetCurrentTemperatures\", \"params\":{}}", "Command Set"); //initial query.

            turnBluetoothStatusOn();
        } else {
            Log.e(TAG, "onBleGattServiceDiscovered : bleInstrDoer is null in activity of" + deviceName);
        }
        // The stored unit is pushed to the controller on every service discovery, and the dial
        // range is set to match.
        if (PreferenceHelper.read("Is_Fahrenheit_Mode", true)) {
            rdbFah.setChecked(true);
            addIntoQueryManagementQueue(FAHRENHEIT_MODE_ON, "Command Set");
            swagPointsMain.setMax(TEMP_MAX_FAHRENHEIT);
            swagPointsMain.setMin(TEMP_MIN_FAHRENHEIT);
        } else {
            rdbCel.setChecked(true);
            addIntoQueryManagementQueue(CELSIUS_MODE_ON, "Command Set");
            swagPointsMain.setMin(fahrenheitToCelsius(TEMP_MIN_FAHRENHEIT));
            swagPointsMain.setMax(fahrenheitToCelsius(TEMP_MAX_FAHRENHEIT));
        }
    }

    @Override
    public void onActionCommandsTaskComplete(boolean success, String message) {
        // A successful command gives no feedback here. Only a failure shows the parent's Bluetooth
        // warning.
        if (!success) {
            bleFailureWarning();
        }
    }

    public void settingButtonOnClick(View view) {
        System.out.println("SSS setting button clicked");
        settinggPage.setVisibility(View.VISIBLE);
    }

    public void powerButtonOnClick(View view) {
        System.out.println("SSS power button clicked");
        // Only values 1 and 0 get a dialog. Any other cached value makes the press do nothing.
        if (isModuleOn ==1) {
            displayDialog("Power Button Pressed", "Are you sure you want to turn off your grill?", "Yes", TASK_TURN_POWER_OFF);
        } else if (isModuleOn == 0) {
            displayAlert("Your Appliance Is Off", "Please turn your grill on to continue.", "OK", TASK_DO_NOTHING);
        }

    }

    public void roastButtonOnClick(View view) {
        System.out.println("SSS roast button clicked");
        // Resetting the skip count makes processBleResponse ignore the next two frames, which can
        // still carry the previous mode and target.
        numSkippedReadings = 0;
        if (PreferenceHelper.read("Is_Fahrenheit_Mode", true)) {
            // The preset is 350 °F, shown as fahrenheitToCelsius(350) = round(318*5/9) = 177 in
            // Celsius mode. The dial value is updated before the mode command is sent.
            temperatureOnUpdate("Grill", "Target Temperature", 350);
        } else {
            temperatureOnUpdate("Grill", "Target Temperature", fahrenheitToCelsius(350));
        }
        turnModeToRoast();
        // Clears all three mode highlights and then lights only the pressed one, without waiting
        // for the controller to confirm.
        clearModeButtonColours();
        roastButton.setImageResource(R.drawable.roast_blue_broil_king);
        Log.d(TAG, "roastButtonOnClick: " + numSkippedReadings);
    }

    public void smokeButtonOnClick(View view) {
        System.out.println("SSS smoke button clicked");
        // The preset is 225 °F, which is round(193*5/9) = 107 in Celsius mode.
        if (PreferenceHelper.read("Is_Fahrenheit_Mode", true)) {
            temperatureOnUpdate("Grill", "Target Temperature", 225);
        } else {
            temperatureOnUpdate("Grill", "Target Temperature", fahrenheitToCelsius(225));
        }
        numSkippedReadings = 0;
        turnModeToSmoke();
        clearModeButtonColours();
        smokeButton.setImageResource(R.drawable.smoke_blue_broil_king);
    }

    public void grillButtonOnClick(View view) {
        System.out.println("SSS grill button clicked");

        // The preset is 600 °F, which is round(568*5/9) = 316 in Celsius mode, the top of the
        // Celsius dial range.
        if (PreferenceHelper.read("Is_Fahrenheit_Mode", true)) {
            temperatureOnUpdate("Grill", "Target Temperature", 600);
        } else {
            temperatureOnUpdate("Grill", "Target Temperature", fahrenheitToCelsius(600));
        }
        numSkippedReadings = 0;
        turnModeToGrill();
        clearModeButtonColours();
        grillButton.setImageResource(R.drawable.gril_blue_broil_king);
    }

    @SuppressLint("SetTextI18n")
    public void refreshDigits() {
        // The middle views show the chosen detector's target and current values and the side views
        // show only current values. Every detector entry must hold both keys or the unboxing cast
        // fails.
        targetTemperatureTextView.setText(Integer.toString((int) ((HashMap) temperatureSet.get(chosenTempDectector)).get("Target Temperature")));
        currentTemperatureTextView.setText(Integer.toString((int) ((HashMap) temperatureSet.get(chosenTempDectector)).get("Current Temperature")));
        leftTempTextView.setText(Integer.toString((int) ((HashMap) temperatureSet.get(leftTempDectector)).get("Current Temperature")));
        rightTempTextView.setText(Integer.toString((int) ((HashMap) temperatureSet.get(rightTempDectector)).get("Current Temperature")));
    }

    public void temperatureOnUpdate(String TempKey, String targetKey, int newTemp) {

        // Builds a new map holding both old values and then overwrites one key, so other detectors
        // that still share the map from onCreate are left unchanged. Example: Probe1 with current
        // 70 and target 0, updated with target 160, becomes {current 70, target 160}.
        HashMap map = new HashMap<>();
        int currentTemp = (int) ((HashMap) temperatureSet.get(TempKey)).get("Current Temperature");
        int targetTemp = (int) ((HashMap) temperatureSet.get(TempKey)).get("Target Temperature");
        map.put("Current Temperature", currentTemp);
        map.put("Target Temperature", targetTemp);
        map.put(targetKey, newTemp);
        temperatureSet.put(TempKey, map);

        // Every update redraws all four views, so a full status update redraws them six times.
        refreshDigits();
    }

    public void leftHalfMoonOnClick(View view) {
        // Rotates the detector names one step: the left name moves to the middle, the right name
        // to the left, and the middle name to the right. Example: Grill/Probe1/Probe2
        // (middle/left/right) becomes Probe1/Probe2/Grill.
        String currentMidName = chosenTempDectector;
        String currentRightName = rightTempDectector;

        chosenTempDectector = leftTempDectector;
        chosenDectectorLabel.setText(chosenTempDectector);
        leftTempDectector = currentRightName;
        leftTempLabel.setText(leftTempDectector);
        rightTempDectector = currentMidName;
        rightTempLabel.setText(rightTempDectector);

        refreshDigits();

        // The Grill has a higher minimum than the probes, 180 against 50. The dial gets the
        // figure in the unit it shows, as in onResume.
        if(chosenTempDectector.equals("Grill")){
            TEMP_MIN_FAHRENHEIT = 180;
        } else {
            System.out.println("SSS Change min to 50");
            TEMP_MIN_FAHRENHEIT = 50;
        }

        swagPointsMain.setMin(PreferenceHelper.read("Is_Fahrenheit_Mode", true) ? TEMP_MIN_FAHRENHEIT : fahrenheitToCelsius(TEMP_MIN_FAHRENHEIT));
    }

    public void rightHalfMoonOnClick(View view) {
        // Rotates the other way: the right name moves to the middle, the left name to the right,
        // and the middle name to the left. Example: Grill/Probe1/Probe2 (middle/left/right)
        // becomes Probe2/Grill/Probe1.
        String currentMidName = chosenTempDectector;
        String currentLeftName = leftTempDectector;

        chosenTempDectector = rightTempDectector;
        chosenDectectorLabel.setText(chosenTempDectector);
        rightTempDectector = currentLeftName;
        rightTempLabel.setText(rightTempDectector);
        leftTempDectector = currentMidName;
        leftTempLabel.setText(leftTempDectector);

        refreshDigits();

        // Same minimum rule as leftHalfMoonOnClick: 180 °F (82 °C) for the Grill and 50 °F (10 °C)
        // for either probe. Only the dial minimum is changed; the maximum stays where it was.
        if(chosenTempDectector.equals("Grill")){
            TEMP_MIN_FAHRENHEIT = 180;
        } else {
            System.out.println("SSS Change min to 50");
            TEMP_MIN_FAHRENHEIT = 50;
        }
        swagPointsMain.setMin(PreferenceHelper.read("Is_Fahrenheit_Mode", true) ? TEMP_MIN_FAHRENHEIT : fahrenheitToCelsius(TEMP_MIN_FAHRENHEIT));

    }

    //ok button
    public void okayButtonOnClick(View view) {
        // The settings need Bluetooth, so in WiFi mode the user is only offered a relaunch of this
        // screen in Bluetooth-only mode.
        if (isOnWiFiMode) {
            System.out.println("SSS Not on ble mode from setting page");
            displayDialogSettingPage("Switch to Bluetooth Mode", "Functions in setting page can only be used in Bluetooth mode. Please click Yes, if you want to proceed to change wifi credentials or temperature unit (Celsius or Fahrenheit).", "Yes", TASK_SWITCH_TO_BLE);
        } else {
            String wifiSsid = wifiNameEditText.getText().toString();
            String wifiPassword = wifiPasswordEditText.getText().toString();
            boolean exitFlag = true;
            // The credentials are saved and sent only when both fields are non-empty. The unit
            // setting below is applied in either case.
            if ((wifiSsid.isEmpty()) || (wifiPassword.isEmpty())) {
                System.out.println(TAG + " SSS Wifi credential is not available yet.");
            } else {
                System.out.println(TAG + " SSS wifi credential entered.");
                PreferenceHelper.write("Wifi_SSID", wifiSsid);
                PreferenceHelper.write("Wifi_Password", wifiPassword);
                PreferenceHelper.write("Is_Wifi_Changed", true);

                System.out.println(TAG + " SSS sending Form ssid = " + wifiSsid);
                // Sends the credentials to the controller. The waiting screen and countdown that
                // follow give it 25 seconds before the screen is left.
                sendWiFiInfo(wifiSsid, wifiPassword);

                waitingscreenLayout.setAlpha((float) 1);
                waitingscreenLayout.setVisibility(View.VISIBLE);
                remainingSeconds.setVisibility(View.VISIBLE);
                remainingSecondMessage.setVisibility(View.VISIBLE);

                // The countdown runs for 25 s with ticks each second and shows the remaining whole
                // seconds. isTimerTicking, set in each tick, blocks back presses, and onFinish
                // clears it and calls onBackPressed.
                new CountDownTimer(25000, 1000) {

                    public void onTick(long millisUntilFinished) {
                     isTimerTicking = true;
                     System.out.println("SSS isTimerticking = " + isTimerTicking + " ,seconds remaining: " + millisUntilFinished / 1000);
                     remainingSeconds.setText(String.valueOf(millisUntilFinished / 1000));
                    }

                    public void onFinish() {
                        isTimerTicking = false;
                        System.out.println(TAG + " SSS delay finishes. isTimerTicking = " + isTimerTicking);
                        onBackPressed();
                     }
                 }.start();

                // Marks that credentials were sent, so below only the settings overlay closes and
                // the activity stays open for the countdown.
                exitFlag = false;
            }

            System.out.println("SSS is Empty:" + wifiSsid.isEmpty());

            // The radio choice is saved first, then read back, so the queued unit command and the
            // dial range always follow what was just stored.
            PreferenceHelper.write("Is_Fahrenheit_Mode", rdbFah.isChecked());
            if (PreferenceHelper.read("Is_Fahrenheit_Mode", true)) {
                addIntoQueryManagementQueue(FAHRENHEIT_MODE_ON, "Command Set");
                swagPointsMain.setMax(TEMP_MAX_FAHRENHEIT);
                swagPointsMain.setMin(TEMP_MIN_FAHRENHEIT);
            } else {
                addIntoQueryManagementQueue(CELSIUS_MODE_ON, "Command Set");
                swagPointsMain.setMin(fahrenheitToCelsius(TEMP_MIN_FAHRENHEIT));
                swagPointsMain.setMax(fahrenheitToCelsius(TEMP_MAX_FAHRENHEIT));
            }

            // If credentials were sent (or isFirmwareUpdated is set) only the overlay closes.
            // Otherwise onBackPressed runs, which leaves the screen when none of the overlays it
            // checks is visible.
            if ((isFirmwareUpdated) || (!exitFlag)) {
                settinggPage.setVisibility(View.GONE);
            } else {
                onBackPressed();
            }
        }
    }

    public void questionAnswerButtonOnClick(View view) {
        System.out.println("SSS Q&A Button clicked.");
        questionAnswerLayout.setVisibility(View.VISIBLE);
    }

    public void loadContentFAQ() {
        StringBuilder returnString = new StringBuilder();

        BufferedReader reader = null;
        try {
            // Reads the FAQ text from the app's assets line by line and appends '\n' after each
            // line, so the shown text always ends with a newline.
            reader = new BufferedReader(new InputStreamReader(getAssets().open("text_faq.txt")));

            // do reading, usually loop until end of file reading
            String mLine = reader.readLine();
            while ((mLine != null)) {
                returnString.append(mLine).append('\n');
                mLine = reader.readLine();
            }
        } catch (IOException e) {
            //log the exception
            Toast.makeText(getApplicationContext(),
                    "Error reading file!",
                    Toast.LENGTH_LONG).show();
            // A read error shows a toast, and the FAQ view keeps whatever lines were read before
            // the error, possibly none.
            e.printStackTrace();

        } finally {
            if (reader != null) {
                try {
                    // An error while closing is ignored, since the text has already been
                    // collected.
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        contentOnFAQ.setText(returnString);
    }

    @SuppressLint("SetTextI18n")
    public void onStatusUpdate() {

        // IS_MODULE_ON holds 0 from onCreate until the first status frame or shadow reading.
        isModuleOn = torteRelControllerReadings.get(IS_MODULE_ON);

        // When the module is off, the mode highlights are cleared and the temperature views show
        // dashes, whatever values are stored.
        if (isModuleOn == 0) {
            offButton.setImageResource(R.drawable.off_button_grey_broil_king);
            offButtonLabel.setText("Off");
            clearModeButtonColours();
            clearControllerReadingsOnViews();
        } else if (isModuleOn == 1) {
            offButton.setImageResource(R.drawable.off_button_broil_king);
            offButtonLabel.setText("On");
            resetModeButtonColourBasedOnReadings();
            if (PreferenceHelper.read("Is_Fahrenheit_Mode", true)) {
                // In Fahrenheit the stored values are shown as they are. The Celsius branch
                // converts each one, so a stored grill target of 350 appears as 177.
                temperatureOnUpdate("Grill", "Target Temperature", torteRelControllerReadings.get(TARGET_GRILL_TEMPERATURE));
                temperatureOnUpdate("Probe1", "Target Temperature", torteRelControllerReadings.get(TARGET_PROBE_1_TEMPERATURE));
                temperatureOnUpdate("Probe2", "Target Temperature", torteRelControllerReadings.get(TARGET_PROBE_2_TEMPERATURE));
                temperatureOnUpdate("Probe1", "Current Temperature", torteRelControllerReadings.get(CURRENT_PROBE_1_TEMPERATURE));
                temperatureOnUpdate("Probe2", "Current Temperature", torteRelControllerReadings.get(CURRENT_PROBE_2_TEMPERATURE));
                temperatureOnUpdate("Grill", "Current Temperature", torteRelControllerReadings.get(CURRENT_GRILL_TEMPERATURE));
            } else {
                temperatureOnUpdate("Grill", "Target Temperature", fahrenheitToCelsius(torteRelControllerReadings.get(TARGET_GRILL_TEMPERATURE)));
                temperatureOnUpdate("Probe1", "Target Temperature", fahrenheitToCelsius(torteRelControllerReadings.get(TARGET_PROBE_1_TEMPERATURE)));
                temperatureOnUpdate("Probe2", "Target Temperature", fahrenheitToCelsius(torteRelControllerReadings.get(TARGET_PROBE_2_TEMPERATURE)));
                temperatureOnUpdate("Probe1", "Current Temperature", fahrenheitToCelsius(torteRelControllerReadings.get(CURRENT_PROBE_1_TEMPERATURE)));
                temperatureOnUpdate("Probe2", "Current Temperature", fahrenheitToCelsius(torteRelControllerReadings.get(CURRENT_PROBE_2_TEMPERATURE)));
                temperatureOnUpdate("Grill", "Current Temperature", fahrenheitToCelsius(torteRelControllerReadings.get(CURRENT_GRILL_TEMPERATURE)));
            }

            // With no timer running (0 h 0 min left) the elapsed time is shown instead. The
            // minutes are parsed as a lenient "mm" field, so 121 rolls over to 2 hours and is
            // shown as "Elapsed: 02:01".
            if ((torteRelControllerReadings.get(CURRENT_ALARM_HOURS)==0)&&(torteRelControllerReadings.get(CURRENT_ALARM_MINUTES)==0)){
                SimpleDateFormat formatter = new SimpleDateFormat("mm");
                try {
                    Date date = formatter.parse(Integer.toString(torteRelControllerReadings.get(ELAPSED_TIME)));
                    SimpleDateFormat newFormat = new SimpleDateFormat("HH:mm");
                    System.out.println(newFormat.format(date));
                    timerMessageTextView.setText("Elapsed: " + newFormat.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }else if (torteRelControllerReadings.get(CURRENT_ALARM_HOURS)==0){
                timerMessageTextView.setText("Timer: " + String.valueOf(torteRelControllerReadings.get(CURRENT_ALARM_MINUTES))  + " minutes");
            }else if (torteRelControllerReadings.get(CURRENT_ALARM_MINUTES)==0){
                timerMessageTextView.setText("Timer: " + String.valueOf(torteRelControllerReadings.get(CURRENT_ALARM_HOURS))  + " hours"
                );
            }else {
                timerMessageTextView.setText("Timer: " + String.valueOf(torteRelControllerReadings.get(CURRENT_ALARM_HOURS))  + " hours "
                        + String.valueOf(torteRelControllerReadings.get(CURRENT_ALARM_MINUTES))  + " minutes" );
            }

            // The bar shows the remaining part of the timer, so it starts full and falls toward 0.
            timerProgressBar.setProgress(calculateTimerPercentage());

        } else {
            System.out.println("SSS invalid on off value.");
        }
    }

    private int calculateTimerPercentage(){
        // Converts both times to minutes and returns remaining/target as a whole percent. Example:
        // target 2 h 0 min = 120 and remaining 0 h 45 min = 45 give 37.5, truncated to 37.
        int target = torteRelControllerReadings.get(TARGET_ALARM_HOURS)*60 + torteRelControllerReadings.get(TARGET_ALARM_MINUTES);
        int current = torteRelControllerReadings.get(CURRENT_ALARM_HOURS)*60 + torteRelControllerReadings.get(CURRENT_ALARM_MINUTES);
        // This is double arithmetic, so a target of 0 does not throw. With a remaining time of 0
        // too, the result is NaN, which the int cast turns into 0.
        double percentage = (current * 100.0)/target;
        return (int) percentage;
    }

    public void switchToBletoothMode(int taskIndex) {
        Log.e("SSS", "Wifi is not available. Trying to connect via BLE");
        System.out.println("SSS Switch to Ble if available");

        // Clearing the flag first sends every later addIntoQueryManagementQueue call to the
        // Bluetooth queue. The MQTT link and its poll are stopped for both task indexes.
        isOnWiFiMode = false;
        ioTHandlerUsingMQTT.disconnectMQTT();
        wifiRequestHandler.removeCallbacksAndMessages(null);
        // Index 0 also opens the firmware-update dialog once Bluetooth is started. Index 1 only
        // starts Bluetooth. Both show a connection-failed alert when Bluetooth is not available.
        if (taskIndex == 0)
        {
            if (isBluetoothReady) {
                System.out.println("SSS Initiate bluetooth in auto switch 0" + TAG);
                init_setup_bluetooth();
                bluetooth_checking();
                displayDialogFwUpdate();
            } else {
                displayAlert("Pellet Grill Connection", "The connection to your Pellet Grill has failed. Please check your internet connection or the power to your grill is connected and try again.", "OK", TASK_GO_BACK);
            }
        }
        else if (taskIndex == 1) {
            // In Bluetooth-only mode index 1 stops after the MQTT teardown and does not start
            // Bluetooth again.
            if (currentConnectionMode == 3) {
                return;
            }
            if (isBluetoothReady) {
                System.out.println("SSS Initiate bluetooth in auto switch 1" + TAG);
                init_setup_bluetooth();
                bluetooth_checking();
            }else
            {
                displayAlert("Pellet Grill Connection", "The connection to your Pellet Grill has failed. Please check your internet connection or the power to your grill is connected and try again.", "OK", TASK_GO_BACK);
            }
        }
        else {
            System.out.println("SSS Wrong task index in switch mode.");
        }
    }

    @SuppressLint("SetTextI18n")
    private void processBleResponse(String s) {

        // Any data string, even an empty one, ends the loading state, hides the waiting screen and
        // clears the not-touchable window flag so touches reach the view.
        if (isLoading) {
            System.out.println(TAG + " SSS End of loading *********************");
            waitingscreenLayout.setVisibility(View.GONE);
            isLoading = false;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        if (s == null){
            return;
        }
        if (s.isEmpty()){
            return;
        }

        // The string is split on runs of whitespace. The elapsed-time line is checked on the raw
        // string before the frame-format checks, so it is handled even though it fails them.
        String[] tokens = s.split("\\s+");

        if (s.contains("=> BT: ElapsedTime:")){

            try {
                // The last token holds seconds as a decimal number and is stored as whole minutes:
                // "7265.0" gives 121. A parse error only prints a stack trace, and the previous
                // value stays.
                int elapsedTimeMinutes = (int) (Double.parseDouble(tokens[tokens.length - 1]) / 60);
                torteRelControllerReadings.put(ELAPSED_TIME,elapsedTimeMinutes);
            }catch (Exception e){e.printStackTrace();}
        }

        // A status frame starts with "<==BT:" and has exactly 33 tokens. Anything else is dropped
        // here, after the elapsed-time handling above.
        if (!tokens[0].equals("<==BT:")){
            Log.d(TAG, "SSS processBleResponse: no <==");
            return;
        }
        if (tokens.length != 33){
            Log.d(TAG, "SSS processBleResponse: short length");
            return;
        }

        if (isLoading) {
            System.out.println(TAG + " SSS End of loading *********************");
            waitingscreenLayout.setVisibility(View.GONE);
            isLoading = false;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        // Tokens 8 through 29 (22 of them) are the numeric fields, and each must parse as an int.
        // value[k] below is token 8+k.
        String[] subStr = Arrays.copyOfRange(tokens, 8, 30);
        int[] value = new int[22];
        for (int k = 0; k < 22; k++) {
            value[k] = Integer.parseInt(subStr[k]);
        }

        // While fewer than two frames have been skipped since the last command, the frame is
        // counted and dropped, so the third frame after a command is the first one applied.
        if (numSkippedReadings<2){
            numSkippedReadings ++;
            Log.d(TAG, "SSS processBleResponse: numSkip");
            return;
        }

        Log.d(TAG, "sss op processBleResponse: current mode = " + value[9]);
        // A mode above 3 is only logged. It is still stored, and
        // resetModeButtonColourBasedOnReadings then lights no button.
        if (value[9] > 3) {
            Log.e(TAG, "SSS processBleResponse: Invalid mode number >" + value[9]);
        }
        torteRelControllerReadings.put(IS_MODULE_ON, value[0]);
        // Temperatures arrive as high and low bytes, combined as 256*high+low. For example
        // value[1]=1 and value[2]=94 give a grill target of 350.
        torteRelControllerReadings.put(TARGET_GRILL_TEMPERATURE, 256 * value[1] + value[2]);
        torteRelControllerReadings.put(TARGET_PROBE_1_TEMPERATURE, 256 * value[3] + value[4]);
        torteRelControllerReadings.put(TARGET_PROBE_2_TEMPERATURE, 256 * value[5] + value[6]);
        torteRelControllerReadings.put(CURRENT_MODE, value[9]);
        torteRelControllerReadings.put(CURRENT_GRILL_TEMPERATURE, 256 * value[13] + value[14]);
        torteRelControllerReadings.put(CURRENT_PROBE_1_TEMPERATURE, 256 * value[15] + value[16]);
        torteRelControllerReadings.put(CURRENT_PROBE_2_TEMPERATURE, 256 * value[17] + value[18]);
        // Fields 7 and 8 hold the timer's set hours and minutes, and fields 19 and 20 the hours
        // and minutes left. calculateTimerPercentage uses both pairs.
        torteRelControllerReadings.put(TARGET_ALARM_HOURS,value[7]);
        torteRelControllerReadings.put(TARGET_ALARM_MINUTES,value[8]);
        torteRelControllerReadings.put(CURRENT_ALARM_HOURS,value[19]);
        torteRelControllerReadings.put(CURRENT_ALARM_MINUTES,value[20]);

        // The map is fully written before the views are refreshed, so onStatusUpdate never reads a
        // partly updated frame.
        onStatusUpdate();
    }

    public void resetModeButtonColourBasedOnReadings(){
        // The stored mode picks the highlight: 1 smoke, 2 roast, 3 grill. All three are reset
        // first, so any other value leaves none lit.
        int mode = torteRelControllerReadings.get(CURRENT_MODE);
        smokeButton.setImageResource(R.drawable.smoke_broil_king);
        roastButton.setImageResource(R.drawable.roast_broil_king);
        grillButton.setImageResource(R.drawable.grill_broil_king);
        switch (mode){
            case 1:
                smokeButton.setImageResource(R.drawable.smoke_blue_broil_king);
                break;
            case 2:
                roastButton.setImageResource(R.drawable.roast_blue_broil_king);
                break;
            case 3:
                grillButton.setImageResource(R.drawable.gril_blue_broil_king);
                break;
            default:
                //default: no button highlight
        }
    }

    public void clearModeButtonColours(){
        smokeButton.setImageResource(R.drawable.smoke_broil_king);
        roastButton.setImageResource(R.drawable.roast_broil_king);
        grillButton.setImageResource(R.drawable.grill_broil_king);

    }

    public void clearControllerReadingsOnViews(){
        // The target view is blanked rather than dashed; refreshDigits fills all four views again
        // on the next update.
        currentTemperatureTextView.setText("--");
        targetTemperatureTextView.setText("");
        leftTempTextView.setText("--");
        rightTempTextView.setText("--");
    }

    @Override
    public void onBleGattDataReceived(String s) {
        System.out.println("TTT Data received: " + s);
        // The parent sees each data string before it is parsed here.
        super.onBleGattDataReceived(s);
        processBleResponse(s);
    }

    public void displayAlert(String title, String message, String positiveButtonTitle, final String taskName) {
        // No dialog is built once the activity is finishing, so the dialog field then keeps its
        // previous value.
        if (isFinishing()) {
            return;
        }
        dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonTitle, (dialog12, whichButton) -> {
                    //yes button clicked there.
                    System.out.println("SSS Yes button clicked.");
                    applyUserChoice(taskName);
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            onBackPressed();
                        }
                        return true;
                    }
                })
                .show();
    }

    public void displayDialog(String title, String message, String positiveButtonTitle, final String taskName) {
        if (isFinishing()) {
            return;
        }

        // Unlike displayAlert, back and "Not Now" simply close this dialog, and only the positive
        // button runs the task.
        dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonTitle, (dialog12, whichButton) -> {
                    //yes button clicked there.
                    System.out.println("SSS Yes button clicked.");
                    applyUserChoice(taskName);
                })
                .setNegativeButton("Not Now", null)
                .show();
    }

    public void displayDialogSettingPage(String title, String message, String positiveButtonTitle, final String taskName) {
        if (isFinishing()) {
            return;
        }

        dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonTitle, (dialog1, whichButton) -> {
                    System.out.println("SSS Yes button clicked.");
                    applyUserChoice(taskName);
                })
                .setNegativeButton("Not Now", (dialog1, which) -> {
                    System.out.println("SSS Not now is pressed.");
                    settinggPage.setVisibility(View.GONE);
                })
                .show();
    }

    public void displayDialogFwUpdate() {
        if (isFinishing()) {
            return;
        }

        // Shown only from switchToBletoothMode with index 0. Its two buttons open the settings
        // overlay or go back.
        dialog = new AlertDialog.Builder(this)
                .setTitle("FIRMWARE UPDATE REQUIRED")
                .setMessage("A firmware update is required. If you have entered your SSID and Password and you see the WiFi icon on your controller, then please wait while the firmware updates your Pellet Grill. If you do not see the WiFi logo on your Controller then please re-enter your SSID and Password and try again.")
                .setPositiveButton("Enter WiFi Credential", (dialog12, whichButton) -> {
                    //yes button clicked there.
                    System.out.println("SSS change wifi clicked.");
                    applyUserChoice(TASK_JUMP_TO_SETTINGS);
                })
                .setNegativeButton("Go Back", (dialog1, which) -> {
                    System.out.println("SSS go back is pressed.");
                    applyUserChoice(TASK_GO_BACK);
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            onBackPressed();
                        }
                        return true;
                    }
                })
                .show();
    }

    public void applyUserChoice(final String taskName) {
        System.out.println("SSS task name = " + taskName);
        int taskIndex = -1;

        // Unknown task names keep index -1 and only log an error.
        switch (taskName) {
            case TASK_DO_NOTHING:
                taskIndex = 2;
                break;
            case TASK_GO_BACK:
                taskIndex = 3;
                break;
            case TASK_JUMP_TO_SETTINGS:
                taskIndex = 1;
                break;
            case TASK_SWITCH_TO_BLE:
                taskIndex = 4;
                break;
            case TASK_TURN_POWER_OFF:
                taskIndex = 0;
                break;
        }
        switch (taskIndex){
            case 0:
                // Sends the power-off command and then shows the shutdown advice, which needs no
                // further action.
                turnOffPower();
                displayAlert("Pellet grill is in the shutdown cycle for 15 minutes", "Once the grill is completely cool, unplug and remove ash from burn pot using the agitator. For best results, clean the grease tray and empty the pellet hopper using trap.", "OK", TASK_DO_NOTHING);
                break;
            case 1:
                settinggPage.setVisibility(View.VISIBLE);
                break;
            case 2:
                System.out.println("SSS Customer confirmed to do nothing.");
                break;
            case 3:
                System.out.println("SSS Customer confirmed to GO BACK.");
                onBackPressed();
                break;
            case 4:
                System.out.println("SSS customer wants to use ble mode");
                // Bluetooth availability is judged by the launch extra, not by the current link
                // state.
                if (!isBleAvailable) {
                    displayAlert("No Bluetooth Connection Available", "This function only available if you are in Bluetooth Range. ", "OK", TASK_GO_BACK);
                } else {
                    // Relaunches this activity with connection mode 3 and the same device, zone
                    // and Bluetooth flag, then finishes this instance. The new instance starts
                    // Bluetooth in onCreate.
                    Intent intent = new Intent(this, BlindActivity.class);
                    intent.putExtra("Device", new Device(selected_dev));
                    intent.putExtra("Zone", zone);
                    intent.putExtra("IS BLE Available", isBleAvailable);
                    intent.putExtra("Connection mode", 3);
                    ioTHandlerUsingMQTT.disconnectMQTT();
                    startActivity(intent);
                    finish();
                }
                break;
                default:
                    Log.e(TAG, " SSS There is unknown task name entered. Please check display dialog/alert methods.");
                    break;
        }
    }

    /**
     * Rounds to the nearest degree: 350 °F gives round(318*5/9) = round(176.67) = 177.
     */
    public int fahrenheitToCelsius(int fahrenheit) {
        return (int) Math.round((fahrenheit - 32) * 5.0 / 9.0);
    }

    /**
     * Rounds to the nearest degree: 177 °C gives round(350.6) = 351, so converting 350 °F to
     * Celsius and back lands one degree higher.
     */
    public int celsiusToFahrenheit(int celsius) {
        return (int) Math.round(celsius * 1.8 + 32);
    }

    public void sendWiFiCommand(String cmd) {

        // Publishes the already-built command on the MQTT link.
        ioTHandlerUsingMQTT.publish(cmd);
    }


    @Override
    public void addIntoQueryManagementQueue(String command, String taskName) {

        // In Bluetooth mode the parent's queue gets every command unchanged. In WiFi mode only
        // "Command Set" tasks are translated, and other tasks such as notification setup are just
        // logged.
        if (isOnWiFiMode == false) {
            super.addIntoQueryManagementQueue(command, taskName);
        } else {
            System.out.println("SSS DISABLED BLE COMMAND IN WIFI MODE. command = " + command + " taskName = " + taskName);
            // Reset in WiFi mode too, so if Bluetooth takes over later the next two frames are
            // still dropped.
            numSkippedReadings = 0;

            //Here need to one by one to send different command.
            //wifi command.
            if (taskName.equals("Command Set")) {
                int wifiCmdTaskId = -1;
                // Commands are matched as exact strings, including spacing, so a mode command
                // whose text differs even by a space goes to the default branch as a temperature
                // command.
                switch (command) {
                    case "{\"id\":1932, \"method\":\"SetMode\", \"params\":{\"modeID\":1}}":
                        wifiCmdTaskId = 0;
                        break;
                    case "{\"id\":1932, \"method\":\"SetMode\", \"params\":{\"modeID\":2}}":
                        wifiCmdTaskId = 1;
                        break;
                    case "{\"id\":1932, \"method\":\"SetMode\", \"params\":{\"modeID\":3}}":
                        wifiCmdTaskId = 2;
                        break;
                    // TURN_POWER_OFF comes from the commands library and must stay a compile-time
                    // constant string to be usable as a case label.
                    case BleInstructions.TorteRelCommands.TURN_POWER_OFF:
                        wifiCmdTaskId = 3;
                        break;
                }
                switch (wifiCmdTaskId) {
                    case 0:
                        sendWiFiCommand(ioTHandlerUsingMQTT.createWifiCommand(1, TASK_CHANGE_MODE, command));
                        break;
                    case 1:
                        sendWiFiCommand(ioTHandlerUsingMQTT.createWifiCommand(2, TASK_CHANGE_MODE, command));
                        break;
                    case 2:
                        sendWiFiCommand(ioTHandlerUsingMQTT.createWifiCommand(3, TASK_CHANGE_MODE, command));
                        break;
                    case 3:
                        System.out.println("SSS Power off command was fired.");
                        // The power-off command uses code 3 with the power-off task label, and a
                        // status query follows 1.5 s later so the display can show the new state.
                        sendWiFiCommand(ioTHandlerUsingMQTT.createWifiCommand(3, TASK_TURN_POWER_OFF, command));
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("tag", "This'll run 1500 milliseconds later");
                                ioTHandlerUsingMQTT.queryStatus();
                            }
                        }, 1500);
                        break;
                    default:
                        // Every other "Command Set" command, including the unit commands and
                        // SetTimer, is sent as a temperature task with code 0.
                        sendWiFiCommand(ioTHandlerUsingMQTT.createWifiCommand(0, TASK_SET_TEMPERATURES, command));
                        break;
                }
            } else {
                Log.e("SSS", "Wrong task was given in wifi mode.");
            }
        }
    }

    public void emptySpaceOnClick(View view) {
        System.out.println("SSS Setting page empty space clicked.");
    }

    NumberPicker.OnValueChangeListener onValueChangeListenerHour = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // The pickers report every change through these listeners, which keep setAlarmHours and
        // setAlarmMinutes in step with what the user scrolls to.
        setAlarmHours = picker.getValue();}};

    NumberPicker.OnValueChangeListener onValueChangeListenerMin = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            setAlarmMinutes = picker.getValue();}};

    public void timerOkayButtonOnclick(View view) {
        // Target and remaining time are both set to the chosen value, so onStatusUpdate shows the
        // full timer and the bar at 100% before the controller reports back. Example: 1 h 30 min
        // gives 90/90.
        sendTimerCommand(setAlarmHours, setAlarmMinutes);
        timerRelativeLayout.setVisibility(View.GONE);
        numSkippedReadings = 0;
        torteRelControllerReadings.put(TARGET_ALARM_HOURS, setAlarmHours);
        torteRelControllerReadings.put(TARGET_ALARM_MINUTES, setAlarmMinutes);
        torteRelControllerReadings.put(CURRENT_ALARM_HOURS, setAlarmHours);
        torteRelControllerReadings.put(CURRENT_ALARM_MINUTES, setAlarmMinutes);
        onStatusUpdate();

        //alarm start
        startAlarm(setAlarmHours * 3600 + setAlarmMinutes * 60);
    }

    public void timerButtonOnclick(View view){
        System.out.println("SSS timer button is pressed");
        // The timer can be set only over Bluetooth, so in WiFi mode the user is offered a relaunch
        // in Bluetooth-only mode.
        if (isOnWiFiMode) {
            System.out.println("SSS Not on ble mode");
            displayDialog("Switch to Bluetooth Mode", "Timer function can only be set in Bluetooth mode. Please click Yes, if you want to proceed to set the timer.", "Yes", TASK_SWITCH_TO_BLE);
        } else {
        timerRelativeLayout.setVisibility(View.VISIBLE);
        // The target alarm keys hold 0 from onCreate until a status frame or a timer set. Setting
        // a picker in code fires no listener, so the fields are taken from the pickers here.
        hoursPicker.setValue(torteRelControllerReadings.get(TARGET_ALARM_HOURS));
        minutesPicker.setValue(torteRelControllerReadings.get(TARGET_ALARM_MINUTES));
        setAlarmHours = hoursPicker.getValue();
        setAlarmMinutes = minutesPicker.getValue();
        }
    }

    public void timerCancelButtonOnClick(View view) {
        // Cancelling sends a 0 h 0 min timer. With everything zeroed, onStatusUpdate switches to
        // the elapsed-time text and the bar reads 0.
        setAlarmHours = 0 ;
        setAlarmMinutes = 0 ;
        sendTimerCommand(setAlarmHours, setAlarmMinutes);
        timerRelativeLayout.setVisibility(View.GONE);
        numSkippedReadings = 0;
        torteRelControllerReadings.put(TARGET_ALARM_HOURS, setAlarmHours);
        torteRelControllerReadings.put(TARGET_ALARM_MINUTES, setAlarmMinutes);
        torteRelControllerReadings.put(CURRENT_ALARM_HOURS, setAlarmHours);
        torteRelControllerReadings.put(CURRENT_ALARM_MINUTES, setAlarmMinutes);
        onStatusUpdate();

        //alarm cancel
        cancelAlarm();
    }

    public void sendTimerCommand(int setAlarmHours, int setAlarmMinutes) {

        // Builds {"id":1932,"method":"SetTimer","params":{"hours":h,"minutes":m}} and queues it
        // like any other command. A JSON error only prints a stack trace, and nothing is sent.
        JSONObject jsonTimerCommand = new JSONObject();

        try {
            jsonTimerCommand.put("id", 1932);
            jsonTimerCommand.put("method","SetTimer");
            JSONObject jsonObjectTimerParameters = new JSONObject();
            jsonObjectTimerParameters.put("hours", setAlarmHours);
            jsonObjectTimerParameters.put("minutes", setAlarmMinutes);
            jsonTimerCommand.put("params", jsonObjectTimerParameters);

            System.out.println("SSS the timer command is " + jsonTimerCommand.toString());
            addIntoQueryManagementQueue(jsonTimerCommand.toString(), "Command Set");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        }

    private void startAlarm( int alarmTime ) {
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, AlertReceiver.class);
        // Request code 1 and an intent for AlertReceiver identify the alarm. cancelAlarm builds
        // the same pair, so its PendingIntent matches this one and setting again replaces the
        // earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, intent, 0);
        System.out.println("SSS alarm start >" + alarmTime);
        // Fires at wall-clock now plus alarmTime seconds and wakes the device. The largest value,
        // 86340 s, still fits in an int after multiplying by 1000.
        manager.setExact(AlarmManager.RTC_WAKEUP, new Date().getTime() + alarmTime * 1000 , pendingIntent);
    }

    private void cancelAlarm() {
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, AlertReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, intent, 0);
        // Cancels the alarm set by startAlarm, because the request code and intent target are the
        // same.
        manager.cancel(pendingIntent);
    }

    public void showDebuggingPage(View view) {loggingPage.setVisibility(View.VISIBLE);}

    public void backButtonOnClick(View view) {loggingPage.setVisibility(View.GONE);}

    public void onRecipeTextViewClick(View view) {
        //recipe add
        recipePageRelativeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Lets other classes check the current transport without changing it.
     */
    public boolean getIsOnWiFiMode() {return isOnWiFiMode;}

    private void setUpSwagPoint() {
        swagPointsMain = (SwagPoints) findViewById(R.id.seekbar_point2);
        swagPointsMain.setOnSwagPointsChangeListener(new SwagPoints.OnSwagPointsChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onPointsChanged(SwagPoints swagPoints, int points, boolean fromUser) {
                // While the module is off, moving the dial changes nothing; only
                // onStartTrackingTouch warns the user.
                if (isModuleOn == 1) {

                    if (PreferenceHelper.read("Is_Fahrenheit_Mode", true)) {
                        // Points inside the range become the new lastValidPoint and update the
                        // target view at once. Points outside are ignored, so the view keeps the
                        // last good value.
                        if ((points >= TEMP_MIN_FAHRENHEIT) && (points <= TEMP_MAX_FAHRENHEIT)) {
                            lastValidPoint = points;
                            System.out.println("SSS The points are " + points + " ,Min =" + TEMP_MIN_FAHRENHEIT);
                            targetTemperatureTextView.setText(Integer.toString(lastValidPoint));
                        }
                    } else {
                        // In Celsius the top is one below the converted maximum: 316 °C converts
                        // back to 601 °F, above 600, while 315 °C gives 599. The minimum 82 °C
                        // gives 179.6, which rounds to 180 and stays in range.
                        if ((points >= fahrenheitToCelsius(TEMP_MIN_FAHRENHEIT)) && (points <= fahrenheitToCelsius(TEMP_MAX_FAHRENHEIT) - 1)) {
                            lastValidPoint = points;
                            System.out.println("SSS The points are " + points);
                            targetTemperatureTextView.setText(Integer.toString(lastValidPoint));
                        }
                    }
                } else {
                    System.out.println("SSS big dial/swag is pressed, but module is off");
                }
            }

            @Override
            public void onStartTrackingTouch(SwagPoints swagPoints) {
                if (isModuleOn == 1) {
                    System.out.println("SSS The big dial/swag is clicked and module is on.");
                } else {
                    System.out.println("SSS big dial/swag is pressed, but module is off");
                    displayAlert("Your Appliance Is Off", "Please turn your grill on to continue.", "OK", TASK_DO_NOTHING);
                }
            }

            @Override
            public void onStopTrackingTouch(SwagPoints swagPoints) {
                if (isModuleOn == 1) {
                    // The dial snaps back to the last in-range point, so what is sent always
                    // matches what the dial shows.
                    swagPointsMain.setPoints(lastValidPoint);
                    int temperature;
                    System.out.println("SSS onStopTrack, in mode F (" + PreferenceHelper.read(IS_MODULE_ON, true) + "))ready to send T. swagPoints: " + swagPoints.getPoints() + " main = " + swagPointsMain.getPoints());
                    temperature = lastValidPoint;
                    // A Celsius value is converted to Fahrenheit before it is checked and sent.
                    // The Celsius figure itself is what is stored for display.
                    if (!PreferenceHelper.read("Is_Fahrenheit_Mode", true)) {
                        temperature = celsiusToFahrenheit(temperature);
                        if ((temperature <= TEMP_MAX_FAHRENHEIT) && (temperature >= TEMP_MIN_FAHRENHEIT)) {
                            // The chosen detector gets the Fahrenheit value, then its display
                            // target is set to the dial value in the unit shown.
                            setTargetTemperature(chosenTempDectector, temperature);
                            temperatureOnUpdate(chosenTempDectector, "Target Temperature", lastValidPoint);
                        } else {
                            System.out.println("SSS the target temperature (" + lastValidPoint + ") is not in valid range.");
                        }
                    } else if ((temperature <= TEMP_MAX_FAHRENHEIT) && (temperature >= TEMP_MIN_FAHRENHEIT)) {
                        setTargetTemperature(chosenTempDectector, temperature);
                        temperatureOnUpdate(chosenTempDectector, "Target Temperature", lastValidPoint);
                    } else {
                        System.out.println("SSS the target temperature (" + temperature + ") is not in valid range.");
                    }
                } else {
                    System.out.println("SSS set temperature page's tick is pressed, but module is off");
                }

            }
        });
    }

    public void addLog(String logStr) {}

}
