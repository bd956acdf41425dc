/*
 * Shows the devices stored for one zone in a grid and routes each tap to the right way of reaching
 * that device. Some types get a BLE connection through the base service activity; others open the
 * device's own screen after a short fade. On start it loads the zone's devices from the database
 * and fetches weather for any Weather device. Once the BLE service reports ready, it repeats a
 * background scan every 23 seconds that matches advertised BLE names to stored device names, then
 * runs a brief network service discovery that marks devices found by service name as connected.
 * The shared mIsProcessing flag links taps, the startup progress overlay and BLE action
 * completion, so a tap on a BLE-connected device is ignored while one is in progress.
 */
package com.TorteRel;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TorteRel.BTtask.OnBTScanCompleteListener;
import com.TorteRel.Device.Device;
import com.TorteRel.Device.NsdAsyncInterface.NsdAsyncInterface;
import com.TorteRel.Device.WeatherHideTests.Weather;
import com.TorteRel.Schedule.SchedulesActivity;
import com.CONFIG;
import com.Network.NsdHelper;
import com.PreferenceHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torvoto.adapters.DeviceListAdapter;
import com.torvoto.asynctask.CloudChecking;
import com.torvoto.db.DeviceDB;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the receiver for BLE scan completion and NSD discovery callbacks. Every scan and
 * discovery result is written into the connection flags of the Device objects in devices, and the
 * grid adapter redraws from those flags.
 */
public class ZoneContentsActivity extends BaseBleServiceActivity implements OnBTScanCompleteListener, NsdAsyncInterface {
    public static boolean cloud_Connectivity;
    private final String TAG = ZoneContentsActivity.class.getSimpleName();
    private DeviceDB deviceDB;
    private GridView list;
    private Zone zone;
    /**
     * Holds a reference to the activity for use inside anonymous listeners and runnables, where
     * this would refer to the inner object instead.
     */
    private ZoneContentsActivity thisActivity = this;
    /**
     * The zone's devices as loaded by putDevice. The grid adapter is built around this same list
     * object, so a grid position indexes it directly. Reassigning it requires a new adapter, which
     * putDevice creates.
     */
    private List<Device> devices = new ArrayList<>();
    private List<Device> allDevices = new ArrayList<>(); // with the zone's Weather
    private DeviceListAdapter deviceAdapter;
    private Context context = this;
    private ProgressBar pbProtection;
    /**
     * True while a device action, page change or the startup overlay is under way. It is cleared
     * by the BLE completion callback, the Demo and address-failure branches, endScreenProtection,
     * or setProcessing.
     */
    private boolean mIsProcessing = false;
    boolean clicked = false;
    Animation fadingEffects;
    /**
     * The device most recently tapped. The BLE callbacks onBleGattServiceDiscovered and
     * onActionCommandsTaskComplete act on it, and getDevice returns it. It is null until the first
     * tap.
     */
    private Device selected_dev;

    /**
     * BLE devices seen during the current scan, each added once. Every scan start clears it, and
     * every access is made while holding its lock.
     */
    private ArrayList<BluetoothDevice> ble_devices = new ArrayList<>();
    private CloudChecking cloudCheck;

    private boolean mScanning;
    private Handler scanHandler = new Handler();
    /**
     * The latest scan task, kept so onBackPressed can cancel it if it is still running.
     */
    private scanLeDeviceTask scanLeTask;

    Handler updateDevHandler = new Handler();
    Handler runUpdate = new Handler();

    private boolean isOnFAQPage = false;

    // Nsd network service
    private NsdHelper mNsdHelper;

    // To support different user connection method
    private boolean isOnBleMode = false;
    private boolean isOnWifiMode = false;
    private boolean isOnAutoMode = true;
    /**
     * Set by updateMode: 0 after clearMode, 1 for automatic, 2 for WiFi and 3 for Bluetooth.
     */
    public int currentConnectionMode;
    private TextView currentConnectionModeTextView;

    /**
     * Opens the add-device screen, passing this zone so the new device can be stored under it.
     */
    View.OnClickListener addNewDeviceButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clicked = true;
            Intent intent = new Intent(context, AddDeviceActivity.class);
            intent.putExtra("Zone", zone);
            context.startActivity(intent);
        }
    };

    /**
     * Lets other code that changes Device objects in the shown list trigger a redraw of the grid.
     */
    public void notifyDeviceChanges() {
        deviceAdapter.notifyDataSetChanged();
    }

    AdapterView.OnItemClickListener item_listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selected_dev = devices.get(position);
            // A tap proceeds in three cases: the device is BLE-connected and no other action is
            // running; the device is marked as cloud-reachable (value 1); or it is a Weather
            // device and checkIfWeatherTestDevice matches. The cloud and Weather cases do not
            // check mIsProcessing.
            if ( (selected_dev.isConnected() && !mIsProcessing) ||
                    selected_dev.isCloudInternetConnected() == 1 ||
                    (selected_dev.getType().equals("Weather") && checkIfWeatherTestDevice())) {
                // Drops any pending work on both update handlers so it cannot run while the device
                // action or page change is happening.
                runUpdate.removeCallbacksAndMessages(null);
                updateDevHandler.removeCallbacksAndMessages(null);

                // mIsProcessing is for case of rapid click
                mIsProcessing = true;

                String deviceType = selected_dev.getType();
                switch(deviceType) {
                    // Log Fire and Toggle devices are driven over BLE. The connection leads to
                    // onBleGattServiceDiscovered and then onActionCommandsTaskComplete, which
                    // hides the spinner and clears mIsProcessing.
                    case "Log Fire":
                        if (!selected_dev.getDeviceAddress().equals("Unknown")) {
                            selected_dev.showPBConnecting();
                            bleServiceConnectDevice(selected_dev);
                        }else{ // it is NOT supposed to come to else
                            Log.e(TAG, "onItemClick :"+selected_dev.getName()+" that device has an address issue.");
                            mIsProcessing = false;
                        }
                        break;

                    // Demo devices take no action, so the flag set just above is released at once.
                    case "Demo":
                        mIsProcessing = false;
                        break;
                    case "Toggle":
                        if (!selected_dev.getDeviceAddress().equals("Unknown")) {
                            selected_dev.showPBConnecting();
                            bleServiceConnectDevice(selected_dev);
                        } else {
                            mIsProcessing = false;
                        }
                        break;

                    // Switch devices open their screen immediately while the 500 ms fade runs,
                    // with no delay before the page change.
                    case "Switch":
                        fadingEffects= AnimationUtils.loadAnimation(context, R.anim.fade);
                        selected_dev.animationEffects(fadingEffects, 500);
                        unRegisterService();
                        selected_dev.toDeviceActivity(context, thisActivity, zone);
                        break;

                    case "Weather":
                        unRegisterService();
                        selected_dev.toDeviceActivity(context, thisActivity, zone);
                        break;

                    // Both branches do the same fade-then-open sequence. They differ only in the
                    // log line printed before toDeviceActivity.
                    default:
                        if (selected_dev.isCloudInternetConnected() != 1) {
                            unRegisterService();

                            // mIsProcessing is for case of rapid click
                            mIsProcessing = true;

                            fadingEffects = AnimationUtils.loadAnimation(context, R.anim.fade);
                            fadingEffects.setFillAfter(true);
                            fadingEffects.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    Log.e(TAG, "onAnimationEnd: ");
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    Log.e(TAG, "onAnimationStart: ");
                                }
                            });

                            // In order to smooth out the animation process so we do some delay
                            // on the page changing instruction.
                            Handler handler = new Handler();
                            // The 500 ms delay matches the 500 passed to animationEffects, so the
                            // screen changes as the fade finishes.
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    System.out.println("SSS before to device activity");
                                    selected_dev.toDeviceActivity(context, thisActivity, zone);
                                }
                            }, 500);

                            selected_dev.animationEffects(fadingEffects, 500);
                        } else { // using cloud to communicate with the hub by wifi
                            unRegisterService();

                            // mIsProcessing is for case of rapid click
                            mIsProcessing = true;

                            fadingEffects = AnimationUtils.loadAnimation(context, R.anim.fade);
                            fadingEffects.setFillAfter(true);
                            fadingEffects.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    Log.e(TAG, "onAnimationEnd: ");
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    Log.e(TAG, "onAnimationStart: ");
                                }
                            });

                            // In order to smooth out the animation process so we do some delay
                            // on the page changing instruction.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    System.out.println("SSS Going into wifi mode " + TAG);
                                    selected_dev.toDeviceActivity(context, thisActivity, zone);
                                }
                            }, 500);

                            selected_dev.animationEffects(fadingEffects, 500);

                        }
                        break;
                }
            }
        }
        };

    /**
     * Starts a scan task, then reschedules itself for 23 seconds later. The loop continues until
     * scanHandler's callbacks are removed in onPause or onBackPressed.
     */
    private Runnable scanLeBackground = new Runnable() {

        @Override
        public void run() {
            scanLeTask =  new scanLeDeviceTask();
            scanLeTask.execute(true);

            scanHandler.postDelayed(scanLeBackground, 23000);
        }
    };

    // Collects every BLE device reported by the legacy scan
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        // Posts to the UI thread before touching ble_devices, and takes the lock there.
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // ble_devices is touched on the UI thread here but cleared and read from the
                    // scan task's background thread, so every use holds the list's lock.
                    synchronized (ble_devices) {
                        // indexOf relies on BluetoothDevice equality, which compares hardware
                        // addresses, so repeated advertisements from one device add it only once.
                        if (ble_devices.indexOf(device) < 0) {
                            ble_devices.add(device);
                        }
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_zone_contents);

        // WiFi is switched on here, in onResume, and in onPause when the app has gone to the
        // background.
        WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(WIFI_SERVICE);
        wm.setWifiEnabled(true);

        // The Zone extra is required. Its name is used for the header straight away, and its ID is
        // used to load devices.
        zone = (Zone) getIntent().getSerializableExtra("Zone");

        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
        ImageButton addNewDevice = (ImageButton) findViewById(R.id.addNewDevice);

        headerTitle.setText(zone.getName());
        headerTitle.setTypeface(myTypeface);
        deviceDB = new DeviceDB(context); //set up connection to the database

        list = (GridView) findViewById(R.id.lists); //set up list layout instances
        pbProtection = (ProgressBar) findViewById(R.id.pbProtection); //set up progress bar instance
        // Must run before updateWeatherTask, because the task reads allDevices, which putDevice
        // fills.
        putDevice();

        // setup weather
        new updateWeatherTask().execute();

        list.setOnItemClickListener(item_listener);
        addNewDevice.setOnClickListener(addNewDeviceButtonClicked); //add listener parameters to add new device
        // Long-pressing a grid item opens the device context menu built in onCreateContextMenu.
        registerForContextMenu(list);

        cloudCheck = new CloudChecking(this);

        // Turn off the ScreenProtection after 1 sec.
        Handler handler = new Handler();

        // Shows the progress overlay and sets mIsProcessing. After 1000 ms the posted runnable
        // hides it again and allows BLE taps.
        onScreenProtection();
        handler.postDelayed(new Runnable() {
            public void run() {
                endScreenProtection();
            }
        }, 1000);

        // NETWORK
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // FAQ menu
        questionAnswerLayout = (RelativeLayout) findViewById(R.id.questionAnswerRelativeLayout);
        contentOnFAQ = (TextView) findViewById(R.id.faq_content);

        // Connection Method buttons
        bleMode = (ImageView) findViewById(R.id.bleMode);
        wifiMode = (ImageView) findViewById(R.id.wifiMode);
        autoMode = (ImageView) findViewById(R.id.autoMode);
        currentConnectionModeTextView = (TextView) findViewById(R.id.currentConnectionModeTextView);
        // The mode views must be looked up before clearMode, which sets their alpha. The sequence
        // then selects automatic mode, so updateMode shows "Automatic" and sets mode 1.
        clearMode();
        isOnAutoMode = true;

        updateMode();

        System.out.println("SSS Is wifi changed? "+ PreferenceHelper.read("Is_Wifi_Changed",false));
    }

    /**
     * Returns true only when CONFIG.MOBILE_INFO.UUID equals one of three fixed strings. In
     * onItemClick this lets a Weather device be opened without a connection.
     */
    private boolean checkIfWeatherTestDevice() {
        return (CONFIG.MOBILE_INFO.UUID.equals("c90095d6db8a776c") ||
                        CONFIG.MOBILE_INFO.UUID.equals("fb1beebf615e368e") ||
                        CONFIG.MOBILE_INFO.UUID.equals("4b114e3413c29f27"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // FAQ
        loadContentFAQ();

        WifiManager wm = (WifiManager) mContext.getSystemService(WIFI_SERVICE);
        wm.setWifiEnabled(true);
    }


    @Override
    public void onRestart() {
        super.onRestart();
        // Restarting the same intent puts a fresh copy of this screen in place of this one, which
        // reloads the devices and rescans.
        this.startActivity(this.getIntent());
        finish();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.context_device_menu, menu);
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The menu info id is used as an index into devices, so this requires the adapter's item
        // ids to equal positions.
        Device cur_dev = devices.get((int) acmi.id);
        String devType = cur_dev.getType();
        boolean cloudSupported = false;
        // A type supports the cloud only if it appears in CONFIG.WIFIABLE_DEVICE_TYPES.
        for (String type : CONFIG.WIFIABLE_DEVICE_TYPES) {
            if (devType.equals(type)) {
                cloudSupported = true;
                break;
            }
        }

        // Unsupported types get both cloud items disabled. For supported types exactly one item
        // stays enabled: "On" disables turnOnCloud, and any other value disables turnOffCloud.
        if (!cloudSupported) {
            menu.findItem(R.id.turnOnCloud).setEnabled(false);
            menu.findItem(R.id.turnOffCloud).setEnabled(false);
        }
        else if (cur_dev.getIsCloudConnected().equals("On")) {
            menu.findItem(R.id.turnOnCloud).setEnabled(false);
        } else{
            menu.findItem(R.id.turnOffCloud).setEnabled(false);
        }

        Log.e(TAG, "onCreateContextMenu: type: "+ devType );
        // The timer item is enabled only for Blind MultiChannel, Blind and Thermostat devices.
        if(devType.equals("Blind MultiChannel") || devType.equals("Blind") || devType.equals("Thermostat")){
            menu.findItem(R.id.AddTimer).setEnabled(true);
        }else{
            menu.findItem(R.id.AddTimer).setEnabled(false);
        }

        runUpdate.removeCallbacksAndMessages(null);
        updateDevHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Intent intent;
        switch (item.getItemId()) {
            case R.id.AddTimer:
                // Weather devices never get the schedule screen. The schedule screen receives a
                // new Device built from the selected one.
                if(!devices.get((int) acmi.id).getType().equals("Weather")){
                    intent = new Intent(context, SchedulesActivity.class);
                    intent.putExtra("Zone", zone);
                    intent.putExtra("Device", new Device(devices.get((int) acmi.id)));
                    unRegisterService();
                    context.startActivity(intent);
                }
                return true;

            case R.id.new_device:
                Intent aad = new Intent(context, AddDeviceActivity.class);
                aad.putExtra("Zone", zone);
                context.startActivity(aad);
                return true;

            // Deletes the device from the database, then starts a new instance of this screen for
            // the same zone so the grid reloads. This instance is not finished.
            case R.id.remove_device:
                if (acmi.id >= 0) {
                    deviceDB.open();
                    deviceDB.deleteDevice(devices.get((int) acmi.id));
                    deviceDB.close();
                    intent = new Intent(context, ZoneContentsActivity.class);
                    intent.putExtra("Zone", zone);
                    context.startActivity(intent);
                }
                return true;

            // Persists "Off" and marks the device disconnected. It then marks it connected again
            // only if its name matches a BLE device seen in the last scan, for example a device
            // named A when ble_devices holds A.
            case R.id.turnOffCloud:
                if (acmi.id >= 0) {
                    Device tmpDevice = devices.get((int) acmi.id);
                    deviceDB.open();
                    deviceDB.updateDeviceCloudConnectivity(tmpDevice.getDeviceID(), "Off");
                    deviceDB.close();
                    tmpDevice.setIsCloudConnected("Off");
                    tmpDevice.setIsConnected(false);

                    synchronized (ble_devices) {
                        for(int i = 0; i < ble_devices.size(); i++){
                            if(tmpDevice.getName().equals(ble_devices.get(i).getName())){
                                System.out.println("SSS IN turnOffCloud");
                                tmpDevice.setIsConnected(true);
                            }
                        }
                    }
                    deviceAdapter.notifyDataSetChanged();
                }
                return true;

            // Persists and sets "On" without changing the device's connection flag.
            case R.id.turnOnCloud:
                if (acmi.id >= 0) {
                    deviceDB.open();
                    deviceDB.updateDeviceCloudConnectivity(devices.get((int) acmi.id).getDeviceID(), "On");
                    deviceDB.close();
                    devices.get((int) acmi.id).setIsCloudConnected("On");
                    deviceAdapter.notifyDataSetChanged();
                }
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Loads both lists in one database session. devices excludes Weather entries by the DAO method
     * used; allDevices includes them. Devices whose address is "Unknown" start disconnected.
     */
    private void putDevice() {
        deviceDB.open();
        devices = deviceDB.getAllDevicesWithoutWeatherByZone(zone.getZoneID());
        allDevices = deviceDB.getAllDevicesByZone(zone.getZoneID());
        deviceDB.close();

        // The cast requires the DAO to return an ArrayList.
        deviceAdapter = new DeviceListAdapter(this, getApplicationContext(), (ArrayList<Device>) devices, zone);

        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getDeviceAddress().equals("Unknown")) {
                devices.get(i).setIsConnected(false);
            }
        }

        list.setAdapter(deviceAdapter);
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * The background loop only starts the weather requests. Each response or error saves data or
     * an unavailable marker on its Weather device and redraws the grid.
     */
    class updateWeatherTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            for (int i = 0; i < allDevices.size(); i++) {
                if (allDevices.get(i).getType().equals("Weather")) {
                    // The cast requires every device of type "Weather" to be a Weather instance.
                    final Weather tempWeather = (Weather)allDevices.get(i);
                    tempWeather.updateWeather(context, zone, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            tempWeather.saveWeather(context,response.toString());
                            deviceAdapter.notifyDataSetChanged();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            tempWeather.saveUnavailableInfo(context);
                            deviceAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
            return null;
        }
    }

    private void updateWeather() {

        for (int i = 0; i < allDevices.size(); i++) {
            if (allDevices.get(i).getType().equals("Weather")) {
                final Weather tempWeather = (Weather)allDevices.get(i);
                tempWeather.updateWeather(ZoneContentsActivity.this, zone, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        tempWeather.saveWeather(ZoneContentsActivity.this, response.toString());
                        deviceAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        tempWeather.saveUnavailableInfo(ZoneContentsActivity.this);
                        deviceAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

    }

    @Override
    public void onBleGattConnect() {
        super.onBleGattConnect();
    }

    @Override
    public void onBleGattDisconnect() {
        super.onBleGattDisconnect();
    }

    @Override
    public void onBleGattDataReceived(String data) {
        super.onBleGattDataReceived(data);
    }

    /**
     * Once services are discovered, hands the tapped device the instruction runner and completion
     * listener so it can perform its action. The catch covers discovery arriving while
     * selected_dev is null.
     */
    @Override
    public void onBleGattServiceDiscovered() {
        super.onBleGattServiceDiscovered();
        try {
            Log.d(TAG, "SSS onReceive: selected_dev" + selected_dev.getName());
            selected_dev.onGridClickAsynctask(context, bleInstrDoer, bleAsyncTaskCompleteListener);
        } catch (Exception e) {
            Log.e(TAG + " SSS ", "Selected dev may be null. ");
        }
    }

    @Override
    public void onActionCommandsTaskComplete(boolean isSuccess, String action) {
        // On success the device's new state is written to the database and selected_dev is
        // cleared. On failure a toast names the device, and selected_dev stays set. Both paths
        // hide the spinner, release mIsProcessing and close the BLE service.
        if (isSuccess == true) {
            deviceDB.open();
            deviceDB.updateDevice(selected_dev);
            deviceDB.close();
            selected_dev.closePBConnecting();
            deviceAdapter.notifyDataSetChanged();

            mIsProcessing = false;

            bleServiceClose();
            cleanSelectedDev();
        } else {
            Toast.makeText(context, "Action Task failed, selected_dev:"+selected_dev.getName(), Toast.LENGTH_SHORT).show();
            selected_dev.closePBConnecting();
            mIsProcessing = false;
            bleServiceClose();
        }
    }

    @Override
    public void onBTScanComplete() {
        deviceAdapter.notifyDataSetChanged();
    }


    /**
     * Called with true to run a timed scan and compare the results with stored devices, or with
     * false to stop a legacy scan.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private class scanLeDeviceTask extends AsyncTask<Boolean, Void, Void> {

        // storing the instance of leScanner object
        BluetoothLeScanner leScanner;

        @Override
        protected Void doInBackground(Boolean... params) {
            if (params[0] == true) {
                mScanning = true;
                synchronized (ble_devices) {
                    ble_devices.clear();
                }
                // Counts devices that support Bluetooth and have a known address. Each BLE name
                // match decrements it, and it reaching zero ends the wait loop.
                int leftCount = 0;
                // Every device is set disconnected before the scan; the branch only decides
                // whether it is counted in leftCount.
                for (Device dev : devices) {
                    if (Device.NoBluetoohSupDev.contains(dev.getType()) == false && dev.getDeviceAddress().equals("Unknown") == false) {
                        dev.setIsConnected(false);
                        leftCount++;
                    } else {
                        dev.setIsConnected(false);
                    }
                }

                Log.e(TAG, "doInBackground: current: "+ CONFIG.MOBILE_INFO.API_VERSION + "; lolipMr1: "+ Build.VERSION_CODES.LOLLIPOP_MR1);

                // The legacy scan API is started on every API level. Found devices arrive through
                // mLeScanCallback during the sleep below.
                mBluetoothAdapter.startLeScan(mLeScanCallback);

                Log.d(TAG, "doInBackground : scanLeDevice start scan");
                try {
                    // With a bound of 1, the loop waits 2 seconds once and makes a single
                    // comparison pass.
                    for (int i = 0; i < 1; i++) {

                        Thread.sleep(2000);

                        System.out.println("SSS The counter i = "+i);
                        synchronized (ble_devices) {
                            for (Device dev : devices) {
                                if (dev.isConnected() == false) {
                                    // Case: BLE only
                                    System.out.println("SSS Device info:"+dev.toString());
                                    // Walks the found list for each unconnected device. A match
                                    // sets it connected, adopts the scanned address, sets cloud to
                                    // 0 and stops. Each mismatch before that sets cloud to 1.
                                    // Example: found [X, B] for device B gives cloud 1 at k=0,
                                    // then cloud 0 at k=1. Device C ends with cloud 1.
                                    if (ble_devices.size() != 0) {
                                        System.out.println("SSS #ble devices found = "+ ble_devices.size());
                                        for (int k = 0; k < ble_devices.size(); k++) {
                                            if (dev.getName().equals(ble_devices.get(k).getName())) {
                                                Log.e(TAG, "doInBackground: BLE:"+dev.getName());
                                                Log.e(TAG, "doInBackground: BLE:"+dev.getDeviceAddress());
                                                dev.setIsConnected(true); // connected
                                                dev.setDeviceAddress(ble_devices.get(k).getAddress());
                                                dev.setIsCloudInternetConnected(0); // cloud connectivity checking set to off

                                                System.out.println("SSS Found a matched ble device "+dev.toString());

                                                // book keep the matched devices
                                                --leftCount;
                                                break;
                                            } else {
                                                dev.setIsConnected(false);
                                                dev.setIsCloudInternetConnected(1);
                                            }
                                        }
                                    } else {
                                        // Case: Wifi only
                                        System.out.println(TAG +" SSS Set it to wifi mode due to no ble device found .");
                                        // With nothing found over BLE, every unconnected device
                                        // falls back to cloud access (1).
                                        dev.setIsConnected(false);
                                        dev.setIsCloudInternetConnected(1);
                                    }
                                }
                            }
                        }

                        if (leftCount == 0) {
                            break;
                        }
                    }
                    System.out.println("SSS End of scan result comparision.");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                mScanning = false;

                if(mBluetoothAdapter != null) {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }

            } else {
                mScanning = false;

                // The stop path calls stopLeScan only on API levels up to LOLLIPOP_MR1.
                if (CONFIG.MOBILE_INFO.API_VERSION <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }
            }

            return null;
        }

        /**
         * Runs on the UI thread after a completed scan. It re-derives BLE connectivity by name and
         * then starts NSD discovery. A cancelled task skips this.
         */
        @Override
        protected void onPostExecute(Void result) {
            connecting_devices();
            startNsdScan();
        }

        @Override
        protected void onCancelled() {

        }

    }

    public List<Device> getDevices() {
        return devices;
    }

    /**
     * Returns the live list, not a copy, so callers must lock on it as this class does.
     */
    @Override
    public ArrayList<BluetoothDevice> getBleDevices() {
        return ble_devices;
    }

    @Override
    public List<Device> getDBDevices() {
        return devices;
    }

    @Override
    public Device getDevice() {
        return selected_dev;
    }

    /**
     * Lets the BLE base class or device code release or set the tap guard.
     */
    @Override
    public void setProcessing(boolean isProcessing) {
        mIsProcessing = isProcessing;
    }

    /**
     * The first scan runs as soon as the posted runnable executes, and it then repeats every 23
     * seconds.
     */
    @Override
    public void bluetoothServiceReady(boolean isReady) {
        // In Zone Content Activity, if the ble service is
        // bluetoothServiceReady then start to scan the devices.
        if (isReady) {
            scanHandler.post(scanLeBackground);
        } else {
            Toast.makeText(context, "Bluetooth service not available. \n" +
                            "Please check if you allowed this app access the bluetooth service.",
                    Toast.LENGTH_LONG).show();
        }
    }

    /** Collect the listening devices */
    private void startNsdScan() {
        // Each scan creates a new helper, replacing the previous reference, so later tearDown
        // calls act on the latest one.
        mNsdHelper = new NsdHelper(this, Device.NSD_SERVICE_NAME_PATTERNS, this);
        mNsdHelper.discoverServices4Searching(); // start discovering only

        // This delay is the discovering period.
        int DISCOVER_DURATION = 100;
        // Stops discovery after 100 ms. Stopping triggers onNsdServicesDiscoveryStopped, which
        // applies the found names.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "run: try to stop the NSD helper discovery phase");
                mNsdHelper.stopDiscovery();
            }
        }, DISCOVER_DURATION);
    }

    /**
     * Overwrites every device's connected flag using name matches alone. Example: devices [A, B]
     * with ble_devices [B] leaves A disconnected and B connected, whatever the scan task had set.
     */
    private void connecting_devices(){
        for (int i = 0; i < devices.size(); i++) {
            System.out.println("SSS recorded device = "+devices.get(i).toString());
            devices.get(i).setIsConnected(false);
        }

        // update ble connectivity in devices.
        synchronized (ble_devices) {
            for (int i = 0; i < devices.size(); i++) {
                for (int j = 0; j < ble_devices.size(); j++) {
                    if (devices.get(i).getName().equals(ble_devices.get(j).getName())) {
                        System.out.println("SSS setIsConnected value (BLE) of " + devices.get(i).getName() +" to true");
                        devices.get(i).setIsConnected(true);
                    }
                }
            }
        }
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNsdServicesDiscoveryStopped() {
        // callback when entering stopDiscovery() after the DISCOVER_DURATION ms
        ArrayList<String> nearByServices = mNsdHelper.getNearByServiceNames();
        Log.d(TAG, "onNsdServicesDiscoveryStopped: " +nearByServices);

        Log.e(TAG, "run: for the NSD service discovered");
        // A device becomes connected when its name equals a discovered service name. Devices with
        // no matching name keep their flag from connecting_devices.
        for (String foundServiceName : nearByServices) {
            for (Device destDev : devices) {
                if (destDev.getName().equals(foundServiceName)) {
                    destDev.setIsConnected(true);
                }
            }
        }

        // The callback thread is not the UI thread in general, so the redraw is posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deviceAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onNsdServiceResolved() {
        // Just kept for the handler of the NSD helper,
        Log.e(TAG, "onNsdServiceResolved: shall not appear check your code.");
    }

    @Override
    public void onNsdServiceTaskCompleted(String serviceIP, String[] splitedIP, int responseCode) {
        // Just kept for the handler of the NSD helper,
        Log.e(TAG, "onNsdServiceTaskCompleted: shall not appear, check your code");
    }

    /**
     * To get weather information if it has
     * @return the Weather device type
     */
    public Weather getZoneWeather() {
        // Returns the first Weather entry in allDevices, or null when the zone has none.
        for(Device device : allDevices) {
            if(device.getType().equals("Weather")) {
                return (Weather) device;
            }
        }
        return null;
    }

// *******************************************************
//              UI and Screen Asset
// *******************************************************
    //pseudo-loadig screen that simulates the connecting processing animation
    private void onScreenProtection() {
        mIsProcessing = true;   //let system knows is current processing something and protection screen works
        pbProtection.setVisibility(View.VISIBLE);
    }

    //End the pseudo-loading protection screen
    private void endScreenProtection() {
        mIsProcessing = false;
        pbProtection.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // WiFi is switched on again only when the app itself has left the foreground, not on moves
        // between its own screens.
        if(isApplicationSentToBackground(this)) {
            WifiManager wm = (WifiManager) mContext.getSystemService(WIFI_SERVICE);
            wm.setWifiEnabled(true);
        }

        updateDevHandler.removeCallbacksAndMessages(null);
        runUpdate.removeCallbacksAndMessages(null);
        // Removing scanHandler callbacks ends the 23-second rescan loop while the screen is not
        // visible.
        scanHandler.removeCallbacksAndMessages(null);
    }

    /** Returns true when the top activity of the running task
     * belongs to another package, i.e. the app is not in foreground
     */
    public boolean isApplicationSentToBackground(final Context context) {
        // Compares the package of the top activity of the most recent task with this app's
        // package. An empty task list is treated as foreground.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())){
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first closes the FAQ overlay if it is open. Otherwise it leaves the screen.
        if (isOnFAQPage) {
            questionAnswerLayout.setVisibility(RelativeLayout.GONE);
            isOnFAQPage = false;
        } else {
            super.onBackPressed();
            Intent zonesIntent = new Intent(this, ZonesActivity.class);

            updateDevHandler.removeCallbacksAndMessages(null);
            runUpdate.removeCallbacksAndMessages(null);
            scanHandler.removeCallbacksAndMessages(null);
            // cancel(false) lets a running scan finish its background work but suppresses
            // onPostExecute, so no NSD discovery starts afterwards.
            if (scanLeTask != null && scanLeTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                scanLeTask.cancel(false);
            }

            // Opens the zone list explicitly after the default back handling finishes this
            // activity.
            startActivity(zonesIntent);

            // kill the NSD scanning service
            if (mNsdHelper != null) {
                mNsdHelper.tearDown();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // kill the NSD scanning service
        if (mNsdHelper != null) {
            mNsdHelper.tearDown();
        }
    }

/* -----------------------------------------------------------------------------------------------*/
//        FAQ page
/* -----------------------------------------------------------------------------------------------*/
    private RelativeLayout questionAnswerLayout;
    public TextView contentOnFAQ;

    /**
     * Shows the FAQ overlay and records it, so the next back press only hides it.
     */
    public void questionAnswerButtonOnClick(View view) {
        System.out.println("SSS Q&A Button clicked.");
        questionAnswerLayout.setVisibility(RelativeLayout.VISIBLE);
        isOnFAQPage = true;

    }

    public void backButtonInFAQ(View view) {
        questionAnswerLayout.setVisibility(RelativeLayout.INVISIBLE);
        isOnFAQPage = false;
    }

    /**
     * Reads the FAQ asset line by line, restoring each line break. The text is set in finally, so
     * after a read error the overlay shows whatever was read before the failure.
     */
    public void loadContentFAQ() {
        StringBuilder contentFAQ = new StringBuilder();
        BufferedReader bfr = null;
        try {
            bfr = new BufferedReader(
                    new InputStreamReader(getAssets().open("text_faq.txt")));

            String line;
            while ((line = bfr.readLine()) != null) {
                contentFAQ.append(line);
                contentFAQ.append('\n');
            }
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "Error reading file!",
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            if (bfr != null) {
                try {
                    bfr.close();
                } catch (IOException ignored) {
                }
            }
            contentOnFAQ.setText(contentFAQ);
        }

    }

/* -----------------------------------------------------------------------------------------------*/
//                Mode Updating and switching
/* -----------------------------------------------------------------------------------------------*/
    // mode switch, clear and set

    public ImageView bleMode;
    public ImageView wifiMode;
    public ImageView autoMode;

    /**
     * Resets all three mode flags, sets the mode to 0 and dims every icon to alpha 100 of 255. The
     * caller then sets one flag and calls updateMode.
     */
    public void clearMode() {
        isOnBleMode = false;
        isOnWifiMode = false;
        isOnAutoMode = false;
        currentConnectionMode = 0;
        bleMode.setImageAlpha(100);
        wifiMode.setImageAlpha(100);
        autoMode.setImageAlpha(100);
    }

    /**
     * Highlights the icon and sets the label for each flag that is set. If several flags were set,
     * Bluetooth would override WiFi, which overrides automatic.
     */
    public void updateMode() {
        if (isOnAutoMode) {
            autoMode.setImageAlpha(255);
            currentConnectionMode = 1;
            currentConnectionModeTextView.setText("Automatic");
        }

        if (isOnWifiMode) {
            wifiMode.setImageAlpha(255);
            currentConnectionMode = 2;
            currentConnectionModeTextView.setText("WiFi");
        }

        if (isOnBleMode) {
            bleMode.setImageAlpha(255);
            currentConnectionMode = 3;
            currentConnectionModeTextView.setText("Bluetooth");
        }
    }

    /**
     * clearMode has just made the flag false, so the toggle always yields true. Tapping the
     * current mode keeps it selected.
     */
    public void bleModeOnClick(View view) {
        clearMode();
        isOnBleMode = !isOnBleMode;
        updateMode();
    }

    public void wifiModeOnClick(View view) {
        clearMode();
        isOnWifiMode = !isOnWifiMode;
        updateMode();
    }

    public void autoModeOnClick(View view) {
        clearMode();
        isOnAutoMode = !isOnAutoMode;
        updateMode();
    }

}
