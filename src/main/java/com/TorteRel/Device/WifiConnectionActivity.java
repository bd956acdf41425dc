/*
 * Lets the user pick a Bluetooth LE hub and send it a WiFi network name and password. When the
 * Bluetooth service reports ready, a 20-second scan collects devices whose names begin with
 * "HUB-". Tapping one stores it in shared preferences and the device database, builds a
 * WifiController for it and connects. Once GATT services are discovered, the hub is asked to scan
 * for WiFi and its reply fills the WiFi list. The chosen SSID and typed password go through static
 * fields of WifiController before the connect task runs; on success a dialog closes the screen.
 */
package com.TorteRel.Device;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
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

import com.TorteRel.BaseBleServiceActivity;
import com.TorteRel.R;
import com.TorteRel.Zone;
import com.TorteRel.ZoneContentsActivity;
import com.torvoto.db.DeviceDB;
import com.torvoto.db.RecordDB;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WifiConnectionActivity  extends BaseBleServiceActivity{

    private final String TAG = this.getClass().getSimpleName();
    private Context mContext = this;
    private Handler mHandler = new Handler();
    private ListView mHubListView;
    /**
     * Kept in step with mHubNameList: both are appended together in the scan callback, so a list
     * position maps straight to its BluetoothDevice.
     */
    private LinkedList<BluetoothDevice> mHubList = new LinkedList<BluetoothDevice>();
    private LinkedList<String> mHubNameList = new LinkedList<String>();
    /**
     * Backs mWifiAdapter; emptied by searchWiFi and refilled from the hub's scan reply.
     */
    private LinkedList<String> mWifiNameList = new LinkedList<String>();
    private ArrayAdapter<String> mHubNameAdapter;
    private ArrayAdapter<String> mWifiAdapter;

    private Button mBtnConnect;
    private Button mBtnSearch;

    private EditText mEdtPassword;
    /**
     * Non-null only while a hub is chosen; onConnectFailed resets it so tapping the same hub again
     * is not ignored.
     */
    public Device mSelectedHub;
    private ListView mWifiListView;
    private ProgressDialog mProgressDialog;

    private WifiController mWifiController;
    private Zone mZone;
    private List<ScanResult> wifiList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before super.onCreate runs, but the list adapters are only built
        // afterwards, in initHubsList and initWifiList.
        setContentView(R.layout.activity_wifi_connection);
        setupView();

        super.onCreate(savedInstanceState);
        //Ensure wifi is on.
        WifiManager wifi = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        mZone = (Zone) getIntent().getSerializableExtra("Zone");

        initHubsList();
        initWifiList();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();

        Intent i = new Intent(mContext, ZoneContentsActivity.class);
        // The Zone received on entry is passed back so the zone screen can reopen on it.
        i.putExtra("Zone", mZone);
        startActivity(i);
    }

    @Override
    public void bluetoothServiceReady(boolean isReady) {
        if(isReady) {
            // Starts the hub scan only once the Bluetooth service is usable.
            scanLeDevice(true);
        } else {
            showErrorMessage("Cannot start Bluetooth. Please check your settings.");
        }
    }

    @Override
    public void onBleGattServiceDiscovered() {
        super.onBleGattServiceDiscovered();
        if (bleInstrDoer != null) {
            // A successful connection to the selected hub leads straight into a WiFi scan through
            // that hub.
            searchWiFi();
        } else {
            showErrorMessage("Connection failed, please try again.");
            dismissProgressDialog();
            Log.e(TAG,"onBleGattServiceDiscovered : bleInstrDoer is null in activity of" + mWifiController.getName());
        }
    }

    @Override
    public void onConnectFailed(){
        super.onConnectFailed();
        mSelectedHub = null;
        dismissProgressDialog();
    }

    private void searchWiFi() {
        // The button stays disabled until the three-argument task callback re-enables it, whatever
        // the result.
        mBtnSearch.setEnabled(false);
        mWifiNameList.clear();
        mWifiAdapter.notifyDataSetChanged();
        showProgressDialog("Searching WiFi ...");
        connectingOperationBle(WifiController.TASK_IDX_ScanWifiHub);
    }

    @Override
    public void onActionCommandsTaskComplete(boolean success, String command) {
        mIsProcessing = false;
        // The connect button was disabled in its click handler; it is re-enabled here on both
        // success and failure.
        mBtnConnect.setEnabled(true);
        dismissProgressDialog();

        if(!success){
            bleFailureWarning();
        } else {
            switch (command) {
                case WifiController.TASK_IDX_WifiHub:
                    dismissProgressDialog();
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Congratulations!");
                    builder.setMessage("You have successfully connected to your Wifi Hub.");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The screen closes only after the user confirms the success dialog.
                            finish();
                        }
                    });
                    builder.show();
                    break;
            }
        }
    }

    @Override
    public void onActionCommandsTaskComplete(boolean success, String command, ArrayList<String> resultList) {
        mIsProcessing = false;
        mBtnSearch.setEnabled(true);

        switch (command) {
            case WifiController.TASK_IDX_ScanWifiHub:
                if(resultList != null && !resultList.isEmpty()) {
                    String responseString = resultList.get(0).trim();
                    // The first result string holds every network, and each entry ends with
                    // "</WiFi>". In a chunk such as "<WiFi>Home:[-40]", ":[" sits at index 10, so
                    // substring(6, 10) skips a fixed six-character prefix and yields "Home". A
                    // chunk with fewer than six characters before ":[" makes substring throw.
                    // Chunks without ":[" are skipped.
                    String response[] = responseString.split("</WiFi>");
                    for (String item : response) {
                        String ssidName;
                        int index;
                        index = item.indexOf(":[");
                        if (index >= 0) {
                            ssidName = item.substring(6, index);
                            System.out.println("scan wifi hub" + ssidName);
                            mWifiNameList.add(ssidName);
                        }
                    }

                    mWifiAdapter.notifyDataSetChanged();
                }
                break;
        }
        dismissProgressDialog();
    }

    private void setupView(){
        mHubListView = (ListView) findViewById(R.id.listViewHub);
        mWifiListView = (ListView) findViewById(R.id.listViewWifi);
        mEdtPassword = (EditText) findViewById(R.id.edtPassword);

        mBtnConnect = (Button) findViewById(R.id.btnConnect) ;
        mBtnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWifiController == null) {
                    showErrorMessage("Please choose a hub first.");
                    return;
                }
                // WIFI_SSID is static, so a network chosen on an earlier visit to this screen
                // still counts as chosen.
                if (WifiController.WIFI_SSID == null || WifiController.WIFI_SSID.isEmpty()) {
                    showErrorMessage("Please choose a Wifi network to connect.");
                    return;
                }
                if (mEdtPassword.getText().toString().isEmpty()) {
                    showErrorMessage("You need to enter a password.");
                    return;
                }
                mBtnConnect.setEnabled(false);
                showProgressDialog("Connecting ...");
                // The password is stored in WifiController's static field before the connect task
                // starts.
                WifiController.WIFI_SSID_PASSWORD = mEdtPassword.getText().toString();
                connectingOperationBle(WifiController.TASK_IDX_WifiHub);
            }
        });
        mBtnSearch = (Button) findViewById(R.id.btnSearch) ;
        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWifiController == null) {
                    showErrorMessage("Please choose a hub first.");
                    return;
                }
                // Only allowed after a hub was tapped, because connectingOperationBle calls
                // through mWifiController.
                searchWiFi();
            }
        });
    }

    private void initHubsList() {

        mHubNameAdapter = new ArrayAdapter<String>(mContext, R.layout.list_black_text, R.id.listview_blackwhite_content, mHubNameList);
        mHubListView.setAdapter(mHubNameAdapter);
        mHubNameAdapter.notifyDataSetChanged();
        mHubListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                BluetoothDevice device = mHubList.get(i);

                // Tapping the hub that is already selected and connected does nothing, which
                // avoids a second connection.
                if (mSelectedHub != null && mSelectedHub.getDeviceAddress().equals(device.getAddress()) && getmIsConnected())
                    return;
                isDeviceNameInWifiSetUpMode(device.getName());
                saveHubInfo(device);
                // The returned Device is read back from the database by name, so its ID is the one
                // the database holds.
                Device hub = saveHubToDb(device);
                mWifiController = new WifiController(hub.getDeviceID(), hub);
                mSelectedHub = hub;
                bleServiceConnectDevice(mSelectedHub);
                // This dialog is cancelable, so the user can abort a hub connection that hangs.
                showProgressDialog("Connecting to Hub ...", true);
            }
        });
    }

    private void initWifiList() {
        mWifiAdapter = new ArrayAdapter<String>(mContext, R.layout.list_black_text, R.id.listview_blackwhite_content, mWifiNameList);
        mWifiListView.setAdapter(mWifiAdapter);
        mWifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String wifiName = mWifiAdapter.getItem(i);
                // Only records the choice; nothing is sent to the hub until Connect is pressed.
                WifiController.WIFI_SSID = wifiName;
            }
        });
    }

    private boolean isDeviceNameInWifiSetUpMode (String deviceName) {
        // setup-mode detection is not implemented
        return false;
    }

    private void saveHubInfo(BluetoothDevice device) {
        // save Selected Hub Info to shared preference
        SharedPreferences mSharedPreferences = getSharedPreferences("HubRecord",0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("HubName", device.getName());
        editor.putString("HubMacAddress", device.getAddress());
        editor.apply();
    }


    private Device saveHubToDb(BluetoothDevice device) {
        // save Selected Hub Info to db
        RecordDB recordDB = new RecordDB(mContext);
        DeviceDB deviceDB = new DeviceDB(mContext);
        recordDB.open();
        deviceDB.open();

        // Any stored device with the same name is removed first, so selecting a hub again replaces
        // its row instead of adding a duplicate.
        deviceDB.deleteDeviceByName(device.getName());

        // using number of devices to give Device ID
        int deviceID = recordDB.getDeviceNumber() + 1;
        // The new ID is one more than the record count: if getDeviceNumber returns 3, the hub gets
        // ID 4.
        long rowId = deviceDB.createDevice(getApplicationContext(), deviceID, 1, "default_make", device.getName(), "Hub", "default_make", "Off",
                device.getAddress(), "default_password", 0, "default_make", "default_make", "Channel 1", 0, "Channel 2", 0,
                "Channel 3", 0, "Channel 4", 0, "Channel 5", 0);

        // The record counter is only advanced when the insert returned a row ID, so a failed
        // insert does not use up an ID.
        if (rowId > (-1)) {
            recordDB.updateDevice(deviceID);
        }

        Device hub = deviceDB.getDeviceByName(device.getName());
        // Both databases are opened and closed within this call, so no handle outlives it.
        deviceDB.close();
        recordDB.close();
        return hub;
    }

    /**
     * Needs mWifiController to be set. Every caller runs after a hub was selected: the button
     * handlers check for this, and GATT discovery only follows a hub tap.
     */
    private void connectingOperationBle(String task_index) {
        Log.d(TAG, "connectingOperationBle , start do work");
        System.out.println("bleInstrDoer" + bleInstrDoer +
                " bleAsyncTaskCompleteListener " + bleAsyncTaskCompleteListener +
                " mContext" + mContext +
                " task_index " + task_index +
                " mWifiController" + mWifiController.getDeviceAddress()
        );
        mWifiController.deviceViewAsyncTask(mContext, bleInstrDoer, bleAsyncTaskCompleteListener, task_index);
    }

    private void showErrorMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(message);
        // A null listener means Ok just closes the dialog.
        builder.setPositiveButton("Ok", null);
        builder.show();

    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int i, byte[] bytes) {
            // Scan results are handled on the UI thread because they change the lists behind
            // mHubNameAdapter.
            WifiConnectionActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Devices already seen, or with no name, are dropped, since the type is read
                    // from the name.
                    if (mHubList.contains(device) || device.getName() == null || device.getName().isEmpty()) {
                        return;
                    }
                    int index;
                    // get the device type prefix from its name
                    index = device.getName().indexOf("-");
                    if (index == -1) {
                        return;
                    }
                    String type = device.getName().substring(0, index);
                    if (type.equals("HUB")) {
                        mHubList.add(device);
                        mHubNameList.add(device.getName());
                    }
                    mHubNameAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    private void scanLeDevice(boolean enable) {
        if (enable) {

            // Each scan starts from empty lists, so stale hubs from a previous scan do not remain.
            mHubList.clear();
            mHubNameList.clear();
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            // The scan stops by itself after 20000 ms (20 seconds), and the adapter is refreshed
            // once more at that point.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    mHubNameAdapter.notifyDataSetChanged();
                }
            }, 20000);
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    private void showProgressDialog(String message) {
        showProgressDialog(message, false);
    }

    private void showProgressDialog(String message, boolean cancelable) {
        // Any open dialog is closed first, so at most one progress dialog is shown at a time.
        dismissProgressDialog();
        mProgressDialog = new ProgressDialog(mContext);
        if (cancelable) {
            mProgressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling closes the BLE service and clears the selected device, so the
                    // next hub tap starts a fresh connection.
                    bleServiceClose();
                    cleanSelectedDev();
                    dialog.cancel();
                }
            });
        }
        // Touches outside the dialog do not dismiss it; non-cancelable dialogs close only through
        // dismissProgressDialog.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        // Nothing is shown before the first showProgressDialog call, so the null check covers
        // callbacks that arrive earlier.
        if (mProgressDialog == null) {
            return;
        }
        mProgressDialog.dismiss();
    }
}
