/*
 * Screen for handing a BLE hub the Wi-Fi network the phone is currently joined to. Once the
 * Bluetooth service reports ready, a 20-second LE scan collects devices whose name prefix before
 * the first '-' is "HUB". Tapping a hub stores it in shared preferences and the device database,
 * shows the current SSID, builds a WifiController and starts a BLE connection. When GATT services
 * are discovered, the scan-Wi-Fi task runs. Tapping the SSID and pressing Connect puts the SSID
 * and password in WifiController's static fields and runs the Wi-Fi setup task. mWifiController is
 * set only by a hub tap, so the BLE paths that use it depend on that tap having happened.
 */
package com.TorteRel.Device;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.TorteRel.BaseBleServiceActivity;
import com.TorteRel.R;
import com.TorteRel.Zone;
import com.TorteRel.ZoneContentsActivity;
import com.amazonaws.mobileconnectors.pinpoint.internal.core.util.StringUtil;
import com.torvoto.db.DeviceDB;
import com.torvoto.db.RecordDB;

import java.util.LinkedList;
import java.util.List;

public class WifiControllerActivity extends BaseBleServiceActivity {

    private final String TAG = this.getClass().getSimpleName();
    private WifiController mWifiController;
    private TextView chooseMake;
    private Context mContext = this;
    private boolean mScanning;
    private Handler mHandler = new Handler();

    private ListView mWifiListView;
    private ListView mHubListView;
    private ProgressBar mProgressBar;
    private EditText mWifiPassword;
    private Button mBtnConnect;
    private TextView deviceChosenText;

    private String[] mWifiNames;
    private ArrayAdapter<String> mWifiAdapter;
    private List<ScanResult> wifiList;
    private boolean isDeviceChosen = false;
    public Device mSelectedHub;

    private LinkedList<BluetoothDevice> mHubList = new LinkedList<BluetoothDevice>();
    private LinkedList<String> mHubNameList = new LinkedList<String>();
    private ArrayAdapter<String> mHubNameAdapter;

    private Zone mZone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and the view fields are filled before the base class's onCreate runs.
        setContentView(R.layout.activity_add_wifi);
        setupView();
        super.onCreate(savedInstanceState);
        // The zone is kept so that the back handler can return to the same zone's contents screen.
        mZone = (Zone)getIntent().getSerializableExtra("Zone");
        initHubsList();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onBackPressed(){
        // After the default back handling finishes this screen, the zone contents screen is
        // started explicitly and given the same zone.
        super.onBackPressed();
        Intent i = new Intent(mContext, ZoneContentsActivity.class);
        i.putExtra("Zone", mZone);
        startActivity(i);
    }

    @Override
    public void bluetoothServiceReady(boolean isReady) {
        if (isReady) {
            scanLeDevice(true);
        }else{
            showErrorMessage("Cannot start Bluetooth. Please check your settings.");
        }
    }

    /**
     * BleService has been initialised, so start connecting to the device.
     */
    @Override
    public void onBleGattServiceDiscovered() {
        super.onBleGattServiceDiscovered();
        if (bleInstrDoer != null) {

            onConnected();

            // The scan-Wi-Fi task is the first command sent once services are discovered. It uses
            // the controller created when the hub was tapped.
            connectingOperationBle(WifiController.TASK_IDX_ScanWifiHub);
        } else {
            Log.e(TAG, "onBleGattServiceDiscovered : bleInstrDoer is null in activity of" + mWifiController.getName());
        }
    }

    @Override
    public void onBattTaskComplete(int batteryPercentage) {
        // Only readings from 0 to 100 are saved, so error codes such as -1 or -2 skip the database
        // write. The processing flag is still cleared either way.
        if (batteryPercentage >= 0 && batteryPercentage <= 100) {
            deviceDB.open();
            deviceDB.updateDevice(mWifiController);
            deviceDB.close();
        }
        onConnected();
    }

    @Override
    public void onActionCommandsTaskComplete(boolean success, String taskName){
        // Both outcomes clear the processing flag and enable Wi-Fi; only a failure also shows the
        // BLE failure warning.
        if (success) {
            onConnected();
        }else{
            onConnected();

            bleFailureWarning();
        }
    }

    private void setupView() {
        chooseMake = (TextView) findViewById(R.id.addDev_choose_make);
        mWifiPassword = (EditText) findViewById(R.id.edtPassword);
        deviceChosenText = (TextView) findViewById(R.id.device_chosen);
        mProgressBar = (ProgressBar) findViewById(R.id.addDev_pb);
        mHubListView = (ListView) findViewById(R.id.listHubs);
        mWifiListView = (ListView) findViewById(R.id.listWifi);

        mBtnConnect = (Button) findViewById(R.id.btnConnect);
        mBtnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button does nothing until an SSID has been tapped, because only the Wi-Fi
                // list's click handler sets this flag.
                if (isDeviceChosen == false) {
                    return;
                }

                String wifiPassword = mWifiPassword.getText().toString();
                // The password goes into a static field shared with WifiController rather than
                // being passed to the task, and an empty field is stored as an empty string.
                WifiController.WIFI_SSID_PASSWORD = wifiPassword;

                connectingOperationBle(WifiController.TASK_IDX_WifiHub);
            }
        });
    }

    private void initHubsList() {

        mHubNameAdapter = new ArrayAdapter<String>(mContext, R.layout.list_black_text, R.id.listview_blackwhite_content,
                mHubNameList);

        // The list stays disabled while the scan runs; only the scan-stop runnable enables it.
        mHubListView.setEnabled(false);
        mHubListView.setAdapter(mHubNameAdapter);
        mHubNameAdapter.notifyDataSetChanged();
        mHubListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // mHubList and mHubNameList are appended together in the scan callback, so one
                // position indexes the same hub in both.
                final BluetoothDevice hub = mHubList.get(position);

                deviceChosenText.setText(hub.getName());
                isDeviceNameInWifiSetUpMode(hub.getName());

                // Order matters here. The hub is persisted first, so the Device returned by the
                // database can seed the controller. mSelectedHub and the controller are also set
                // before the connect call, because the connect call leads to GATT discovery, which
                // uses them.
                saveHubInfo(hub);
                Device device = saveHubToDb(hub);

                initWifiList(mHubNameList.get(position));

                mWifiController = new WifiController(device.getDeviceID(), device);

                mSelectedHub = device;
                bleServiceConnectDevice(mSelectedHub);
            }
        });
    }

    /**
     * Save the selected HUB
     * */
    private void saveHubInfo(BluetoothDevice hub) {
        SharedPreferences settings = getSharedPreferences("HubRecord", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("HubName", hub.getName());
        editor.putString("HubMacAddress", hub.getAddress());
        editor.apply();
    }

    /**
     * Save the selected HUB to database
     * */
    private Device saveHubToDb(BluetoothDevice hub) {
        RecordDB recordDB = new RecordDB(mContext);
        DeviceDB deviceDB = new DeviceDB(mContext);
        recordDB.open();
        deviceDB.open();
        // Any earlier row with the same name is removed first, so tapping the same hub again
        // replaces its row instead of adding a duplicate.
        deviceDB.deleteDeviceByName(hub.getName());
        int deviceNum = recordDB.getDeviceNumber();
        // The new device number is the stored count plus one. The count is advanced only when
        // createDevice returns a row id above -1.
        deviceNum++;

        long rowId = deviceDB.createDevice(getApplicationContext(), deviceNum, 1, "default_make",
                hub.getName(), "Hub", "default_make", "Off", hub.getAddress(), "default_password",
                0, "default_make", "default_make", "Channel 1", 0, "Channel 2", 0, "Channel 3",
                0, "Channel 4", 0, "Channel 5", 0);
        if (rowId > -1) {
            recordDB.updateDevice(deviceNum);
        }

        // The row is read back by name, so the caller gets the Device as stored, including its ID.
        Device device = deviceDB.getDeviceByName(hub.getName());
        deviceDB.close();
        recordDB.close();
        return device;
    }

    private void connectingOperationBle(String task_index){
        Log.d(TAG, "connectingOperationBle , start do work");
        System.out.println("bleInstrDoer"+ bleInstrDoer+" bleAsyncTaskCompleteListener "+bleAsyncTaskCompleteListener+
                " mContext"+ mContext+" task_index "+task_index+" mWifiController"+ mWifiController.getDeviceAddress());
        mWifiController.deviceViewAsyncTask(mContext, bleInstrDoer, bleAsyncTaskCompleteListener, task_index);
    }

    private void onConnected() {
        // Clears the inherited busy flag so new BLE operations can start.
        mIsProcessing = false;
        // Enable the wifi adapter
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on after every completed BLE step that calls this method.
        wifiManager.setWifiEnabled(true);
    }

    /**
     * Inner class
     * */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Devices already listed and devices without a name are skipped, so repeated
                    // advertisements do not add duplicates.
                    if (!mHubList.contains(device) && device.getName() != null
                            && !device.getName().isEmpty()) {
                        int pos = device.getName().indexOf("-");
                        // The type is the text before the first dash; for example "HUB-01" gives
                        // "HUB" and is listed, while a name without a dash gives "" and is
                        // ignored.
                        String type = pos >= 0 ? device.getName().substring(0, pos) : "";
                        if (type.equals("HUB")) {
                            mHubList.add(device);
                            mHubNameList.add(device.getName());
                        }
                        // The adapter is refreshed for each new named device, even when that
                        // device was not added.
                        mHubNameAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    /**
     * to prompt user to choose device
     *
     * @param deviceType type of device
     */
    public String onSearching(final String deviceType) {

        if (deviceType.equals("Bluetooth")) {
            chooseMake.setText(getString(R.string.activity_add_device_ChooseTheMake));
        } else {
            chooseMake.setText("Searching " + deviceType + " ...");
        }

        // Returns the label text just set, either the string resource or "Searching <type> ...".
        return chooseMake.getText().toString();
    }

    /**
     * Get current wifi ssid
     *
     * @param context context
     * @return the current SSID, or null if not connected to wifi
     */
    public static String getCurrentSsid(Context context) {
        String ssid = null;
        ConnectivityManager connectionMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectionMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A null result means no Wi-Fi connection or a blank SSID. The SSID is returned as the
        // system reports it, which initWifiList then strips of quotes.
        if (networkInfo.isConnected()) {
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null && !StringUtil.isBlank(connectionInfo.getSSID())) {
                ssid = connectionInfo.getSSID();
            }
        }
        return ssid;
    }

    /**
     * Initialize the list to display wifi ssid.
     *
     * @param hubName Controller device name
     */
    private void initWifiList(String hubName) {

        if (getCurrentSsid(mContext) == null) {
            // Without a current Wi-Fi connection the list is left empty. Then no SSID can be
            // tapped and the Connect button stays inert.
            return;
        }

        // The list holds one entry: the current SSID with quotes removed, so a reported "\"Home\""
        // is shown as Home.
        mWifiNames = new String[]{getCurrentSsid(mContext).replaceAll("\"", "")};

        Device.decideTypeByName(hubName);
        mWifiAdapter = new ArrayAdapter<String>(mContext, R.layout.list_black_text, R.id.listview_blackwhite_content,
                mWifiNames);
        mWifiListView.setAdapter(mWifiAdapter);
        mWifiAdapter.notifyDataSetChanged();
        mWifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tapped SSID goes into a static field that WifiController reads when the
                // setup task runs.
                WifiController.WIFI_SSID = mWifiAdapter.getItem(position);
                isDeviceChosen = true;
            }
        });
    }

    private boolean isDeviceNameInWifiSetUpMode(final String deviceName){
        return false;
    }

    /**
     * Show error message.
     *
     * @param message error message
     */
    private void showErrorMessage(final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", null);
        builder.show();
    }

    /**
     *
     * @param enable true scan blue device
     *               false cancel scan
     */
    @SuppressWarnings("deprecation")
    private void scanLeDevice(final boolean enable) {

        // The status label is set to the choose-make prompt whether the scan is being started or
        // stopped.
        onSearching("Bluetooth");

        if (enable) {

            mProgressBar.setVisibility(View.VISIBLE);

            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            // Stops scanning after 20 seconds.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // When the delay ends, the scan stops, the hub list is refreshed and enabled
                    // for taps, and the progress bar is hidden.
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    mHubNameAdapter.notifyDataSetChanged();
                    mHubListView.setEnabled(true);

                    mProgressBar.setVisibility(View.GONE);
                }
            }, 20000);
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }
}
