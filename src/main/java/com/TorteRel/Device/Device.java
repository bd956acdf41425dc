/*
 * Classifies devices by the name they advertise and holds the state that every device kind shares.
 * Static pattern tables, filled once when the class loads, map a name to a type string, a JSON
 * type name and a battery text, and they decide whether the device is reached through network
 * service discovery. toChildrenType then rebuilds the base object as a subclass through the copy
 * constructor. Before any BLE step runs, the context, BLE doer and completion listener are stored
 * by onGridClickAsynctask or deviceViewAsyncTask. showInAdapter binds the device to a list row and
 * keeps that view for the progress-bar and animation calls until reserializable clears it.
 */
package com.TorteRel.Device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.TorteRel.Device.BleAsyncInterface.BleAsyncTaskCompleteListener;
import com.TorteRel.Device.BleAsyncInterface.BleTaskStepCompleteListener;
import com.TorteRel.Device.Blind.Blind;
import com.TorteRel.Device.Blind.BlindMultiChannel;
import com.TorteRel.Device.NsdAsyncInterface.NsdAsyncInterface;
import com.TorteRel.Device.Thermostat.Thermostat;
import com.TorteRel.Device.WeatherHideTests.Weather;
import com.TorteRel.R;
import com.TorteRel.Zone;
import com.TorteRel.ZoneContentsActivity;
import com.CONFIG;
import com.torvoto.ViewHelper.CustomFontsLoader;
import com.torvoto.commands.BleCommand;
import com.torvoto.commands.BleInstrDoer;
import com.torvoto.commands.BleInstructions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * Base for every device kind. Devices are created as this class and then converted by
 * toChildrenType. It is Serializable, so fields holding views must be cleared before serializing
 * (see reserializable); the context, BLE doer and listeners are transient.
 */
public class Device implements Serializable, DeviceInterface, BleTaskStepCompleteListener {

    private static final String TAG = "Device";
    /**
     * Both IDs stay at -1 until setZoneID or setDeviceID is called. The (make, name, type, model)
     * constructor never sets them.
     */
    private int zoneID = -1;
    private int deviceID = -1;
    private String name;
    private String type;
    private String description;
    /**
     * switchState toggles this value between "On" and "Off", and any other non-null value becomes
     * "On". The demo row in showInAdapter picks its background colour from it.
     */
    private String state = "Off";
    private String deviceAddress;
    private String password;
    /**
     * When true, showInAdapter draws the blue dot and shows the row, whatever the cloud flags say.
     */
    private boolean isConnected;
    /**
     * Integer flag, not a boolean. showInAdapter tests it against 1 only when the device is
     * neither BLE-connected nor cloud-connected.
     */
    private int isCloudInternetConnected;
    /**
     * The make constructor sets this to -1. The copy constructor carries it over unchanged.
     */
    private int indexBLEConnection;
    private String deviceMake;
    private String dealer;
    private String model;
    /**
     * String flag that the make constructor sets to "Off". It is separate from isCloudConnected(),
     * which ignores this field.
     */
    private String isCloudConnected;
    /**
     * Current channel. The demo multi-channel row shows it as "C: channel/(count-1)".
     */
    private int channel;
    /**
     * The five name and flag pairs are persisted and copied field by field in the copy
     * constructor. Nothing in this class reads them otherwise.
     */
    private String channel1_name;
    private int isChannel1;
    private String channel2_name;
    private int isChannel2;
    private String channel3_name;
    private int isChannel3;
    private String channel4_name;
    private int isChannel4;
    private String channel5_name;
    private int isChannel5;
    private long last_accessed;
    /**
     * Battery percentage used by showInAdapter to pick an icon. It starts at 0, which selects the
     * lowest icon until a reading is stored.
     */
    private int battery_level;

    /**
     * Task names passed through the BLE listener chain so that step callbacks can tell the tasks
     * apart. TASK_IDX_BATTCHECK is the one bleBattCheckSteps sends.
     */
    public static final String TASK_ZONECONTENTS_CLICK = "Task_ZoneCont_Click";
    public static final String TASK_IDX_BATTCHECK = "Task_BattCheck";
    /**
     * The only schedule option the base class offers through getAvailScheduleOptions.
     */
    public static final String TASK_IDX_EMPTY_FOR_SCHEDULE = ""; //no command

    /**
     * These three are transient, so they are null after deserialization or in a copy. They must be
     * set through onGridClickAsynctask or deviceViewAsyncTask before bleBattCheckSteps or
     * batteryCheck runs.
     */
    public transient BleInstrDoer bleInstrDoer;
    public transient Context mContext;
    public transient BleAsyncTaskCompleteListener bleAsyncTaskCompleteListener;
    //temperature
    public static float inside_temp;

    /**
     * Not transient. Each new instance, including one built by the copy constructor, points this
     * at itself through the field initializer. It is the listener handed to
     * bleCommandListApplyStep, so a subclass override of onBleTaskStepComplete receives the steps.
     */
    public BleTaskStepCompleteListener bleTaskStepCompleteListener = this;

    /**
     * The declared type is HashMap, but the object is a LinkedHashMap, so decideTypeByName sees
     * the patterns in insertion order.
     */
    private static HashMap<String, String> attributes = new LinkedHashMap<>();
    /**
     * A plain HashMap with no defined iteration order. Its patterns start with different fixed
     * prefixes, so at most one of them matches a given name, and "generic" matches only the
     * literal name "generic".
     */
    private static HashMap<String, String> nameToTypeinJson;
    /**
     * A LinkedHashMap, so decideBattTypeByName tries the patterns in the order they are put.
     */
    private static HashMap<String, String> nameToBatteryType;

    //------------------------------- Google Nsd requirements --------------------------------------
    public transient NsdAsyncInterface nsdAsyncInterface;
    /**
     * Set only by the NSD overload of deviceViewAsyncTask.
     */
    public String nsdServiceHostAddress;
    public static String WIFI_DEVICE_ID_PATTERN = "iGloo.*";
    /**
     * Holds type strings, as returned by decideTypeByName, not device names.
     */
    public static HashSet<String> NoBluetoohSupDev = new HashSet<>();
    /**
     * Patterns read by isDeviceUsingNSD. Each one must match the whole name.
     */
    public static ArrayList<String> NSD_SERVICE_NAME_PATTERNS = new ArrayList<>();

    static {
        // Patterns are tried in insertion order. Where patterns overlap ("BEC-[T].*" and
        // "BEC-(.*)" both match "BEC-T1"), the specific one must be put before the general one.
        attributes.put("H&G-(\\d.*)", "Log Fire");
        // For "BEC-D2" this pattern is reached before "BEC-(.*)", so the result is "Blind
        // MultiChannel". "BEC-B2" skips it and gets "Blind" from the general pattern.
        attributes.put("BEC-([DEFU].*)", "Blind MultiChannel");
        attributes.put("BND-[M].*", "Blind MultiChannel");
        attributes.put("HUB-.*", "WiFi Hub");
        // This line and "BEC-(.*)" give the same type, so their order does not change the result
        // for "BEC-T" names.
        attributes.put("BEC-[T].*", "Blind");//one channel remote
        attributes.put("BEC-(.*)", "Blind");
        attributes.put("BND-[S].*", "Blind");
        // Has to come before "HZN-(.*)": "HZN-Z1" gives "Toggle Momentary", while "HZN-1" falls
        // through to "Toggle".
        attributes.put("HZN-Z(.*)", "Toggle Momentary");
        attributes.put("HZN-(.*)", "Toggle");
        attributes.put("TST-(.*)", "Thermostat");
        attributes.put("IGTST(.*)", "Thermostat");
        // This type is in NoBluetoohSupDev, and toChildrenType has no case for it.
        attributes.put("iGloo SMT-.*", "Thermostat_wifi_only");
        attributes.put("Demo(.*)", "Demo");
        // Only digits may follow the dash: "GIG-12" gives "Switch", while "GIG-1a" matches no
        // pattern and gets "Unknown".
        attributes.put("GIG-(\\d*)", "Switch");
        attributes.put("BKP-.*", "Blind");

        // The "generic" key is not used as a pattern in practice. decideJsonTypeByName looks it up
        // by name as its last fallback.
        nameToTypeinJson = new HashMap<>();
        nameToTypeinJson.put("BEC-A.*", "Somfy1Channel");
        nameToTypeinJson.put("BEC-T.*", "Tube1Channel");
        nameToTypeinJson.put("BEC-B.*", "Becker2Channel");
        nameToTypeinJson.put("BEC-C.*", "Becker3Channel");
        nameToTypeinJson.put("BEC-D.*", "Somfy4Channel");
        nameToTypeinJson.put("BEC-U.*", "Viva4Channel");
        nameToTypeinJson.put("BEC-E.*", "Becker5Channel");
        nameToTypeinJson.put("BEC-F.*", "Becker6Channel");
        nameToTypeinJson.put("BEC-M.*", "Matura1Channel");
        nameToTypeinJson.put("BND-.*", "TorteRel");
        nameToTypeinJson.put("HUB-.*", "HUB");
        nameToTypeinJson.put("generic", "GenericRemote");

        // "default" is the lookup key for the fallback battery text. "BEC-[UT].*" and "BEC-.*"
        // overlap with different values, so "BEC-[UT].*" is put first and wins for a "BEC-U..."
        // name.
        nameToBatteryType = new LinkedHashMap<>();
        nameToBatteryType.put("BEC-[UT].*", "A CR 2032 COIN CELL BATTERY");
        nameToBatteryType.put("BEC-[ED].*", "A CR 2430 COIN CELL BATTERY");
        nameToBatteryType.put("BEC-.*", "A CR 2430 COIN CELL BATTERY");
        nameToBatteryType.put("BND-.*", "A CR 2430 COIN CELL BATTERY");
        nameToBatteryType.put("H&G-.*", "3 x AAA BATTERIES");
        nameToBatteryType.put("default", "NEW BATTERIES");

        /* -------------------- devices which does not support bluetooh --------------------------- */
        NoBluetoohSupDev.add("Weather");
        NoBluetoohSupDev.add("Thermostat_wifi_only");
        NoBluetoohSupDev.add("Demo");
        // "Unknown" is what decideTypeByName returns when no pattern matches, so unclassified
        // devices count as having no Bluetooth support.
        NoBluetoohSupDev.add("Unknown"); //exception condition

        /* ------------------------ nsd service name pattern list ---------------------------------*/
        NSD_SERVICE_NAME_PATTERNS.add("IGTST(.*)");
        NSD_SERVICE_NAME_PATTERNS.add("TSW-(.*)");
        // A literal pattern with no wildcard, so only a device named exactly "set_me_up" matches.
        NSD_SERVICE_NAME_PATTERNS.add("set_me_up");
    }

    /**
     * Copy constructor used when converting to a subclass. It copies the persisted fields but not
     * the listeners, the context or adapterView, so those start unset in the copy. The battery text
     * is recomputed from the copied name.
     */
    public Device(Device device_to_clone) {
        // replaceBatteryType and adapterView are not copied. The field initializers reset
        // bleTaskStepCompleteListener to the new instance and replaceBatteryType to "" before this
        // body runs.
        this.zoneID = device_to_clone.getZoneID();
        this.deviceID = device_to_clone.getDeviceID();
        this.deviceAddress = device_to_clone.getDeviceAddress();
        this.deviceMake = device_to_clone.getDeviceMake();
        this.name = device_to_clone.getName();
        this.type = device_to_clone.getType();
        this.description = device_to_clone.getDescription();
        this.model = device_to_clone.getModel();
        this.state = device_to_clone.getState();
        this.last_accessed = device_to_clone.getLast_accessed();
        this.password = device_to_clone.getPassword();
        this.isConnected = device_to_clone.isConnected();
        this.isCloudInternetConnected = device_to_clone.isCloudInternetConnected();
        this.indexBLEConnection = device_to_clone.getIndexBLEConnection();
        this.channel = device_to_clone.getChannel();
        this.description = device_to_clone.getDescription();
        this.dealer = device_to_clone.getDealer();
        this.channel1_name = device_to_clone.getChannel1_name();
        this.isChannel1 = device_to_clone.getIsChannel1();
        this.channel2_name = device_to_clone.getChannel2_name();
        this.isChannel2 = device_to_clone.getIsChannel2();
        this.channel3_name = device_to_clone.getChannel3_name();
        this.isChannel3 = device_to_clone.getIsChannel3();
        this.channel4_name = device_to_clone.getChannel4_name();
        this.isChannel4 = device_to_clone.getIsChannel4();
        this.channel5_name = device_to_clone.getChannel5_name();
        this.isChannel5 = device_to_clone.getIsChannel5();
        this.battery_level = device_to_clone.getBattery_level();
        this.isCloudConnected = device_to_clone.getIsCloudConnected();

        // A null name in the source device throws here, because decideBattTypeByName calls matches
        // on it.
        replaceBatteryType = decideBattTypeByName(this.name);
    }

    /**
     * zoneID and deviceID keep their -1 defaults, state keeps "Off", and the address, password and
     * channel fields stay null or 0.
     */
    public Device(String make, String device_name, String type, String model) {
        this.type = type;
        this.deviceMake = make;
        this.name = device_name;
        this.model = model;
        this.isConnected = false;
        this.isCloudInternetConnected = 0;
        this.indexBLEConnection = -1;
        this.isCloudConnected = "Off";
        // Worked out once at construction. A later setName does not update the battery text.
        replaceBatteryType = decideBattTypeByName(this.name);
    }

    /**
     * Returns the type of the first pattern that matches the whole name. String.matches anchors at
     * both ends, so "xBEC-1" matches nothing. With no match, it returns "Unknown". A null name
     * throws.
     */
    public static String decideTypeByName(String name) {
        Log.d(TAG, "decideTypeByName function " + name);
        // The key set of the LinkedHashMap follows insertion order. For example, "BEC-D3" fails
        // "H&G-(\d.*)", then matches "BEC-([DEFU].*)" and returns "Blind MultiChannel".
        for (String type_reg : attributes.keySet()) {
            Log.d(TAG, "decideTypeByName reg :" + type_reg);
            if (name.matches(type_reg)) {
                Log.d(TAG, "decideTypeByName matches with " + type_reg);
                return attributes.get(type_reg);
            }
        }
        Log.d(TAG, "decideTypeByName : unknown type");
        return "Unknown";
    }

    /**
     * The table is tried first, then fixed fallbacks. A null name throws at the first matches
     * call.
     */
    public static String decideJsonTypeByName(String name) {
        Log.e(TAG, "decideJsonTypeByName: name: " + name);
        for (String type_reg : nameToTypeinJson.keySet()) {
            Log.e(TAG, "decideJsonTypeByName: type_reg: " + type_reg);
            if (name.matches(type_reg)) {
                Log.e(TAG, "decideJsonTypeByName: chosen type: " + type_reg);
                return nameToTypeinJson.get(type_reg);
            }
        }
        //fallbacks for remotes not covered by the table above
        if (name.matches("BEC-.*")) return "Becker1Channel";
        if (name.matches("BND-.*")) return "TorteRel";
        // "BKP-" names have no table entry, so they are handled here.
        if (name.matches("BKP-.*")) return "TorteRel";

        Log.d(TAG, "decideTypeByName : generic type");
        // Any other name gets the value stored under the "generic" key.
        return nameToTypeinJson.get("generic");
    }

    /**
     * Wraps the device in its subclass according to its type string. Types with no case here, such
     * as "Demo", return the same instance unchanged. A null type makes the switch throw.
     */
    public static Device toChildrenType(Device device) {
        // LogFire, Blind, BlindMultiChannel, Switch and WifiController take the device ID as well
        // as the source. The other subclasses take only the source device.
        switch (device.getType()) {
            case "Log Fire":
                device = new LogFire(device.getDeviceID(), device);
                break;
            case "Blind":
                device = new Blind(device.getDeviceID(), device);
                break;
            case "Blind MultiChannel":
                device = new BlindMultiChannel(device.getDeviceID(), device);
                break;
            case "Toggle":
                device = new Toggle(device);
                break;
            case "Weather":
                device = new Weather(device);
                break;
            case "Toggle Momentary":
                device = new ToggleMomentary(device);
                break;
            case "Thermostat":
                device = new Thermostat(device);
                break;
            case "Switch":
                device = new Switch(device.getDeviceID(), device);
                break;
            case "WiFi Hub":
                device = new WifiController(device.getDeviceID(), device);
                break;
        }
        // The caller must keep the returned object. In every listed case it is a new instance, and
        // the argument is left as a plain Device.
        return device;
    }

    /**
     * First matching pattern, in insertion order, wins. Unmatched names get "NEW BATTERIES".
     */
    public static String decideBattTypeByName(String name) {
        // "BEC-U1" matches "BEC-[UT].*" first and gets the CR 2032 text. "BEC-B1" falls through to
        // "BEC-.*" and gets the CR 2430 text.
        for (String type_reg : nameToBatteryType.keySet()) {
            if (name.matches(type_reg)) {
                return nameToBatteryType.get(type_reg);
            }
        }
        Log.d(TAG, "decideTypeByName : default type");
        // Reached when no pattern matches, and it returns the fallback text stored under
        // "default". A null name throws before this point.
        return nameToBatteryType.get("default");
    }

    /**
     * True as soon as one pattern matches the whole name: "IGTST5" gives true, while "TST-5" gives
     * false. A null name throws.
     */
    public static boolean isDeviceUsingNSD(String devName) {
        for (String eachPat : NSD_SERVICE_NAME_PATTERNS) {
            if (devName.matches(eachPat)) return true;
        }
        return false;
    }

    /**
     * The base version logs an error and returns null, so a caller gets null unless a subclass
     * overrides it.
     */
    public String getScheduleCommand(String s) {
        Log.e(TAG, "getScheduleCommand: parent method shall never be called. check code");
        return null;
    }

    public String getScheduleDeviceName() {
        Log.e(TAG, "getScheduleDeviceName: parent method shall never be called. check code");
        return null;
    }

    /**
     * Builds a fresh builder on each call, so a caller can append query parameters without
     * affecting later calls.
     */
    public static Uri.Builder getServerDBUri() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https").authority("api.example").appendPath("service").appendPath("cgi-bin").appendPath("s.php");
        return builder;
    }

    /**
     * Same pattern as getServerDBUri, with a different last path segment.
     */
    public static Uri.Builder getScheduleServUri() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https").authority("api.example").appendPath("service").appendPath("schedule").appendPath("create.php");
        return builder;
    }

    /**
     * Returns a new list on each call, so a caller may change it freely.
     */
    public ArrayList<String> getAvailScheduleOptions() {
        ArrayList<String> list = new ArrayList<>();
        list.add(TASK_IDX_EMPTY_FOR_SCHEDULE);
        return list;
    }

    /* UI view update when type and description of the device was changed */
    public void showInAdapter(Context context, View view) {
        // Kept for showPBConnecting, closePBConnecting and animationEffects. It must be cleared
        // through reserializable before serializing.
        adapterView = view;
        LinearLayout template = (LinearLayout) view.findViewById(R.id.template);
        ImageView indicator = (ImageView) view.findViewById(R.id.indicator);

        ImageView img_ble_type = (ImageView) view.findViewById(R.id.img_ble_type);
        // Hidden by default. Only the WiFi branch below sets an image on it, and none of the
        // branches make it visible again.
        img_ble_type.setVisibility(View.INVISIBLE);

        LinearLayout blur_image_view = (LinearLayout) view.findViewById(R.id.blur_image_view);
        LinearLayout deviceItemWrapper = (LinearLayout) view.findViewById(R.id.device_item_wrapper);
        LinearLayout templateLayout = (LinearLayout) view.findViewById(R.id.template);

        // Hidden unless a connected branch below shows it again.
        deviceItemWrapper.setVisibility(View.INVISIBLE);

        TextView text_type = (TextView) view.findViewById(R.id.type);
        text_type.setText(this.getDescription());
        text_type.setTypeface(CustomFontsLoader.getTypeface(context, 0));

        TextView description = (TextView) view.findViewById(R.id.description);
        description.setText(this.getModel());
        description.setTypeface(CustomFontsLoader.getTypeface(context, 0));

        ImageView powerButton = (ImageView) view.findViewById(R.id.img_devicelist_powerButton);
        powerButton.setVisibility(View.GONE);

        TextView degree = (TextView) view.findViewById(R.id.degree);
        degree.setVisibility(View.INVISIBLE);
        degree.setTypeface(CustomFontsLoader.getTypeface(context, 0));

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pbConnecting);
        progressBar.setVisibility(View.INVISIBLE);
        ImageView battery_level_img = (ImageView) view.findViewById(R.id.img_battery_level);

        // Examples: 95 gives the full icon, 88 the three-quarter icon, 80 the half icon, and
        // exactly 78 the quarter icon, because the third test uses a strict >.
        if (this.battery_level >= 92) {
            battery_level_img.setImageResource(R.drawable.img_battery_100_white);
        } else if (this.battery_level >= 85) {
            battery_level_img.setImageResource(R.drawable.img_batery_075_white);
        } else if (this.battery_level > 78) {
            battery_level_img.setImageResource(R.drawable.img_battery_050_white);
        } else {
            battery_level_img.setImageResource(R.drawable.img_battery_025_white);
        }

        // Order of priority: a BLE connection comes first. Cloud counts only when
        // isCloudConnected() is true and CONFIG.NETWORK_AVAILABLE is set, and in that branch the
        // row wrapper stays hidden. Otherwise the dot is silver.
        if (this.isConnected()) {
            indicator.setImageResource(R.drawable.dot_blue);
            blur_image_view.setVisibility(View.INVISIBLE);
            deviceItemWrapper.setVisibility(View.VISIBLE);

        } else if (this.isCloudConnected() && CONFIG.NETWORK_AVAILABLE) {
            indicator.setImageResource(R.drawable.dot_green);
        } else {
            // Only in the silver branch does a value of exactly 1 reveal the row and set the WiFi
            // image.
            if (this.isCloudInternetConnected == 1) {
                System.out.println("SSS isCloudInternetConnected==1");
                blur_image_view.setVisibility(View.INVISIBLE);
                deviceItemWrapper.setVisibility(View.VISIBLE);
                img_ble_type.setImageResource(R.drawable.wifiimg);
            } else {
                System.out.println("SSS isCloudInternetConnected !=1");
            }
            indicator.setImageResource(R.drawable.dot_silver);
        }

        String str_type = this.getType();
        int i_select = -1;
        // Only "Demo" devices whose name contains "Blind multi-channel" get the extra rendering.
        // For everything else i_select stays -1 and the second switch does nothing. A null type
        // throws here.
        switch (str_type) {

            case "Demo": {
                if (this.getName().contains("Blind multi-channel")) i_select = 0;
                break;
            }
        }
        switch (i_select) {
            case 0:
                // A temporary object built only to work out the channel count from the name. It is
                // not stored anywhere.
                BlindMultiChannel blindMultiChannel = new BlindMultiChannel(this.getDeviceID(), this);
                blindMultiChannel.setChannel_num(BlindMultiChannel.decideChannelNumByName(this.getName()));
                TextView text_value = (TextView) view.findViewById(R.id.value);
                degree.setVisibility(View.INVISIBLE);

                // With channel 2 and a channel count of 5, the text reads "C: 2/4".
                text_value.setText("C: " + this.getChannel() + "/" + (blindMultiChannel.getChannel_num() - 1));
                // The exact string "Off" gives black, and any other state gives magenta. A null
                // state throws.
                if (this.getState().equals("Off")) {
                    template.setBackgroundColor(Color.BLACK);
                } else {
                    template.setBackgroundColor(Color.MAGENTA);
                }
                break;
        }
    }

    public void showPBConnecting() {
        // Does nothing if showInAdapter has not run yet or reserializable has cleared the view.
        if (this.adapterView != null) {
            ProgressBar progressBar = (ProgressBar) adapterView.findViewById(R.id.pbConnecting);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void closePBConnecting() {
        if (this.adapterView != null) {
            ProgressBar progressBar = (ProgressBar) adapterView.findViewById(R.id.pbConnecting);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /* Runs the given animation on the list item view */
    public void animationEffects(Animation animation, long animationDuration) {
        // adapterView is used without a null check, so showInAdapter must have run since the last
        // reserializable.
        animation.setDuration(animationDuration);
        adapterView.startAnimation(animation);
    }

    /**
     * The base version only logs. Subclasses that have a detail screen override it.
     */
    public void toDeviceActivity(Context from, ZoneContentsActivity activity, Zone zone) { /*by default*/
        Log.d(TAG, "toDeviceActivity :This is the Device parent class, Check if something wrong that makes you go to here.");
    }

    /* Grid click handling; to be overridden in child classes */
    public void onGridClickAsynctask(Context activity_this, BleInstrDoer bleInstrDoer, BleAsyncTaskCompleteListener listener) { /*by default*/
        // Only stores the three collaborators that later BLE steps and batteryCheck need. No
        // command is sent here.
        this.mContext = activity_this;
        this.bleInstrDoer = bleInstrDoer;
        this.bleAsyncTaskCompleteListener = listener;
    }

    /**
     * Stores the collaborators and then starts step 0 through onBleTaskStepComplete. In the base
     * class step 0 does nothing, because the failure check requires a step other than 0.
     */
    public void deviceViewAsyncTask(Context activity_this, BleInstrDoer bleInstrDoer, BleAsyncTaskCompleteListener mListener, String taskName) {
        this.mContext = activity_this;
        this.bleInstrDoer = bleInstrDoer;
        this.bleAsyncTaskCompleteListener = mListener;

        onBleTaskStepComplete(taskName, 0, null);
    }

    /**
     * The NSD path stores only the context, host address and interface. taskName and
     * resultOfLastIn are ignored here, and bleAsyncTaskCompleteListener is not set.
     */
    public void deviceViewAsyncTask(Context context, String serviceIP, NsdAsyncInterface nsdAsyncInterface, String taskName, String resultOfLastIn[]) {
        this.mContext = context;
        this.nsdServiceHostAddress = serviceIP;
        this.nsdAsyncInterface = nsdAsyncInterface;
    }

    @Override
    public void onBleTaskStepComplete(String taskName, int lastStepDone, ArrayList<String> resultBtMsgs) {
        // Any step after 0 that arrives with no results is reported as failed. This needs
        // bleAsyncTaskCompleteListener, which deviceViewAsyncTask or onGridClickAsynctask set.
        if (lastStepDone != 0 && resultBtMsgs == null) {
            Log.e(TAG, "onBleTaskStepComplete: previouse result is null. step: " + lastStepDone);
            bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(false, taskName);
        }
    }

    /**
     * Step 0 sends the battery command with its 500L argument, passing this device's step listener
     * and TASK_IDX_BATTCHECK. Step 1 stores the level taken from the first result string; it does
     * not call batteryCheck.
     */
    public void bleBattCheckSteps(int lastStepDone, ArrayList<String> resultOfLasIn) {
        ArrayList<BleCommand> alCommands = new ArrayList<>();
        switch (lastStepDone) {
            case 0:
                alCommands.add(new BleCommand(BleInstructions.CommonCommand.BATTERY_CHECKING, 500L));
                bleInstrDoer.bleCommandListApplyStep(alCommands, this.bleTaskStepCompleteListener, TASK_IDX_BATTCHECK, 0);
                break;
            case 1:
                // A null result only shows a toast, which needs mContext. A non-null list must
                // hold at least one entry, or get(0) throws.
                if (resultOfLasIn == null) {
                    Toast.makeText(mContext, "Failed to read Blind  remote battery values.", Toast.LENGTH_SHORT).show();
                } else {
                    setBattery_level(BleInstructions.extractBatteryValue(resultOfLasIn.get(0)));
                }
                break;
            default:
                Log.e(TAG, "bleBattCheckSteps illegal step:" + lastStepDone);
                break;
        }
    }

    /**
     * battery check; warns the user when the level is low
     *
     * @param batteryLevel battery level(%). 73 means 73% battery spare
     */
    public void batteryCheck(final int batteryLevel) {
        // A negative level skips everything, including the completion callback. Below 77, the
        // listener is called only after the user presses OK or cancels the dialog. For example, 76
        // shows the dialog, while 77 calls back at once.
        if (batteryLevel >= 0) {
            if (batteryLevel < 77) {
                // replaceBatteryType was chosen from the name at construction. For "BEC-U1" the
                // message names the CR 2032 coin cell.
                String message = "THE DEVICE BATTERY IS LOW. \nPLEASE REPLACE ASAP WITH " + replaceBatteryType + ".";
                // Needs mContext set to a context that can show a dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                builder.setTitle("LOW BATTERY WARNING");
                builder.setMessage(message);
                // Pressing OK dismisses the dialog and does not cancel it, so only one of these
                // two handlers calls the listener for each dialog.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        bleAsyncTaskCompleteListener.onBattTaskComplete(batteryLevel);
                    }
                });
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                bleAsyncTaskCompleteListener.onBattTaskComplete(batteryLevel);
                            }
                        }
                ).show();
            } else {
                bleAsyncTaskCompleteListener.onBattTaskComplete(batteryLevel);
            }

        }
    }

    /**
     * Each showInAdapter call stores a new view, so this must be called again before every
     * serialization.
     */
    public void reserializable() {                                                      /* resets views so the Device can be serialized */
        adapterView = null;
    }

    public int getZoneID() {
        return zoneID;
    }

    public int getDeviceID() {
        return deviceID;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the same field as getDescription.
     */
    public String getDesc() {
        return description;
    }

    public String getState() {
        return state;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getPassword() {
        return password;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Returns the raw integer flag. showInAdapter treats only 1 as a WiFi link.
     */
    public int isCloudInternetConnected() {
        return isCloudInternetConnected;
    }

    public int getIndexBLEConnection() {
        return indexBLEConnection;
    }

    public void setZoneID(int zoneID) {
        this.zoneID = zoneID;
    }

    public void setDeviceID(int deviceID) {
        this.deviceID = deviceID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * "On" becomes "Off", and both "Off" and any other value become "On". A null state throws at
     * equals.
     */
    public void switchState() {
        Log.d(TAG, "switchState start: " + this.getState());
        if (this.getState().equals("On")) {
            this.setState("Off");
        } else if (this.getState().equals("Off")) {
            this.setState("On");
        } else {
            this.setState("On");
        }
        Log.d(TAG, "switchState end: " + this.getState());
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setIsConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public void setIsCloudInternetConnected(int isCloudInternetConnected) {
        this.isCloudInternetConnected = isCloudInternetConnected;
    }

    public void setIndexBLEConnection(int indexBLEConnection) {
        this.indexBLEConnection = indexBLEConnection;
    }

    public String getDeviceMake() {
        return deviceMake;
    }

    public void setDeviceMake(String deviceMake) {
        this.deviceMake = deviceMake;
    }

    /**
     * The base version always returns false, so the green-dot branch of showInAdapter is reached
     * only through a subclass override. It does not read the isCloudConnected string field.
     */
    public boolean isCloudConnected() {
        return false; //placeholder for each device
    }

    /**
     * String counterpart of isCloudConnected(), set to "Off" by the make constructor.
     */
    public String getIsCloudConnected() {
        return isCloudConnected;
    }

    public void setIsCloudConnected(String isCloudConnected) {
        this.isCloudConnected = isCloudConnected;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getDealer() {
        return dealer;
    }

    public void setDealer(String dealer) {
        this.dealer = dealer;
    }

    public String getChannel1_name() {
        return channel1_name;
    }

    public void setChannel1_name(String channel1_name) {
        this.channel1_name = channel1_name;
    }

    public int getIsChannel1() {
        return isChannel1;
    }

    public void setIsChannel1(int isChannel1) {
        this.isChannel1 = isChannel1;
    }

    public String getChannel2_name() {
        return channel2_name;
    }

    public void setChannel2_name(String channel2_name) {
        this.channel2_name = channel2_name;
    }

    public int getIsChannel2() {
        return isChannel2;
    }

    public void setIsChannel2(int isChannel2) {
        this.isChannel2 = isChannel2;
    }

    public String getChannel3_name() {
        return channel3_name;
    }

    public void setChannel3_name(String channel3_name) {
        this.channel3_name = channel3_name;
    }

    public int getIsChannel3() {
        return isChannel3;
    }

    public void setIsChannel3(int isChannel3) {
        this.isChannel3 = isChannel3;
    }

    public String getChannel4_name() {
        return channel4_name;
    }

    public void setChannel4_name(String channel4_name) {
        this.channel4_name = channel4_name;
    }

    public int getIsChannel4() {
        return isChannel4;
    }

    public void setIsChannel4(int isChannel4) {
        this.isChannel4 = isChannel4;
    }

    public String getChannel5_name() {
        return channel5_name;
    }

    public void setChannel5_name(String channel5_name) {
        this.channel5_name = channel5_name;
    }

    public int getIsChannel5() {
        return isChannel5;
    }

    public void setIsChannel5(int isChannel5) {
        this.isChannel5 = isChannel5;
    }

    //@formatter:off
    public long getLast_accessed() {
        return last_accessed;
    }
    public void setLast_accessed(long last_accessed) {
        this.last_accessed = last_accessed;
    }
    //@formatter:on

    public int getBattery_level() {
        return battery_level;
    }

    public void setBattery_level(int battery_level) {
        this.battery_level = battery_level;
    }

    /**
     * Backed by a static field, so every Device instance reads the same value.
     */
    public float getInside_Temperature() {
        return inside_temp;
    }

    /**
     * Writes the static field, which changes the value seen by every instance.
     */
    public void setInside_Temperature(float inside_temp) {
        Device.inside_temp = inside_temp;
    }

    ///////////////////////// ========================== for View only////////////////////////////////
    private String replaceBatteryType = "";
    /**
     * Not transient and not copied by the copy constructor. Because it holds a View,
     * reserializable must null it before the object is written.
     */
    private View adapterView;

    @Override
    public String toString() {
        // Only the two connection flags are included. The name, type and IDs are left out.
        return "Device{" +
                ", isConnected=" + isConnected + ", isCloudInternetConnected=" + isCloudInternetConnected +
                '}';
    }

    // ******************************** SCHEDULE JSON **************************************** //
    /* post parameters for schedule post request */
    public HashMap<String, String> commandToPostParas(String command) {
        // The base version returns null. A subclass that posts schedules must override it.
        return null;
    }
}
