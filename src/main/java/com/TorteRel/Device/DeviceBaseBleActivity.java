/*
 * Base screen for one device opened from a zone. It reads the Device and Zone from the launching
 * intent, picks a transport mode from the device's connection and name, and uses that mode to
 * route lifecycle events. In Bluetooth mode init_setup_bluetooth binds the BLE service and
 * registers the GATT receiver, and the device connect waits until the service is bound. In NSD
 * mode a helper built by NsdInit finds a service and keeps its resolved host address; discovery
 * stops and restarts with the activity. It can also rescan BLE advertisements to refresh the
 * device address, and it can read the current Wi-Fi SSID.
 */
package com.TorteRel.Device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.TorteRel.BaseBleServiceActivity;
import com.TorteRel.Device.NsdAsyncInterface.NsdAsyncInterface;
import com.TorteRel.Zone;
import com.TorteRel.ZoneContentsActivity;
import com.Network.BluetoothLeService;
import com.Network.NsdHelper;

public class DeviceBaseBleActivity extends BaseBleServiceActivity implements NsdAsyncInterface {
    private final String TAG = this.getClass().getSimpleName();

    public static final int TELE_MOD_BLUETOOTH = 1;
    public static final int TELE_MOD_WIFI = 2;
    public static final int TELE_MOD_DEMO = 3;
    public static final int TELE_MOD_NSD = 4;

    /**
     * This stays 0 when the device is not connected and its name lacks Demo. The lifecycle
     * switches then take no branch, and onCreate logs the value as illegal.
     */
    public int TELE_MOD_CURNT;

    public Device selected_dev;
    public String deviceName;
    public Zone zone;

    public NsdHelper mNsdHelper;
    /**
     * Filled in by onNsdServiceResolved; it stays null until an NSD service has resolved.
     */
    public String nsdServiceHostAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The intent must carry a Device under "Device", because its name is read at once. "Zone"
        // is kept so that back navigation can reopen that zone.
        selected_dev = (Device) getIntent().getSerializableExtra("Device");
        deviceName = selected_dev.getName();
        zone = (Zone) getIntent().getSerializableExtra("Zone");
        if (selected_dev.isConnected()) {
            // matches needs the whole name to fit the pattern, so only names that start with IGTST
            // choose NSD: IGTST01 picks NSD, while MyIGTST picks Bluetooth.
            if(selected_dev.getName().matches("IGTST(.*)")){
                TELE_MOD_CURNT = TELE_MOD_NSD;
            }else{
                TELE_MOD_CURNT = TELE_MOD_BLUETOOTH; //default use bluetooth
            }
        }
        // This runs after the connection test, so a name containing Demo overrides either choice
        // and also applies to a device that is not connected.
        if(selected_dev.getName().contains("Demo"))TELE_MOD_CURNT = TELE_MOD_DEMO;

        switch (TELE_MOD_CURNT){
            case TELE_MOD_BLUETOOTH:
                Log.d(TAG, "onCreate : start bluetooth part");
                break;
            case TELE_MOD_WIFI:
                Log.d(TAG, "onCreate : start wifi part");
                // With no network the warning toast appears, and onBackPressed opens the zone
                // screen.
                if(!isNetworkAvailable()){
                    noInternetWarning();
                    onBackPressed();
                }

                break;
            case TELE_MOD_DEMO:
                Log.e(TAG, "onCreate: TELE_MOD_DEMO does nothing.");
                break;
            case TELE_MOD_NSD:
                Log.e(TAG, "onCreate: TELE_MOD_NSD try search the nearby services, But the activity will do the init part.");
                break;
            default:
                Log.e(TAG, "onCreate : illegal TELE_MOD: " + TELE_MOD_CURNT);
        }
    }

    public void init_setup_TELEMODE(int TELE_MOD) {
        //To be override.
    }

    @Override
    public void init_setup_bluetooth() {
        // Binding starts only when this method is called. bleServiceConnectDevice runs from
        // onServiceConnected, once the service object is available.
        mServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder service) {
                System.out.println("Service Connected");
                mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
                if (!mBluetoothLeService.initialize()) {
                    Log.e(TAG, "Unable to initialize Bluetooth");
                    finish();
                }

                bleServiceConnectDevice(selected_dev);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Dropping the reference marks the service as gone for any code that checks
                // mBluetoothLeService.
                mBluetoothLeService = null;
                System.out.println( "Server is disconnected!");
            }
        };
        bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);
        bolServiceBind = true;
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        bolReceiverRegistered = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        switch (TELE_MOD_CURNT){
            case TELE_MOD_WIFI:
                break;
            case TELE_MOD_BLUETOOTH:
                break;
            case TELE_MOD_NSD:
                // NSD discovery runs only while the activity is in the foreground: it is stopped
                // here and restarted in onResume. The null check covers the case where NsdInit has
                // not been called, or onStop has already cleared the helper.
                if(mNsdHelper != null)mNsdHelper.stopDiscovery();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        switch (TELE_MOD_CURNT){
            case TELE_MOD_WIFI:
                break;
            case TELE_MOD_BLUETOOTH:
                break;
            case TELE_MOD_NSD:
                if(mNsdHelper != null)mNsdHelper.discoverServices();
                break;
        }
    }

    @Override
    public void onBleGattDisconnect() {
        System.out.println("SSS Ready to call disconnect in xxx ms.");
        // The base disconnect handling is delayed by 300 ms through a Handler on the calling
        // thread's looper. isScanning is logged as it stands when the delayed call finally runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i("SSS", "Calling super onBleGattDisconnect, isScanning = " + isScanning);
                onSuperBleGattDisconnect();
            }
        }, 300);
    }

    /**
     * The delayed Runnable needs this helper to reach the base-class onBleGattDisconnect, because
     * the override above shadows it.
     */
    public void onSuperBleGattDisconnect(){
        System.out.println("SSS isScanning (should be false) is "  + isScanning);
        super.onBleGattDisconnect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The helper is torn down and dropped on stop. The next onResume then skips discovery
        // until NsdInit builds a new helper.
        if (TELE_MOD_CURNT == TELE_MOD_NSD & mNsdHelper != null){
            mNsdHelper.tearDown();
            mNsdHelper = null;
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Only Bluetooth mode runs the default back handling. Every mode then opens
        // ZoneContentsActivity for the saved zone, so in the other modes this activity is not
        // finished here.
        if (TELE_MOD_CURNT == TELE_MOD_BLUETOOTH) {
            super.onBackPressed();
        }
        Intent i = new Intent(this, ZoneContentsActivity.class);
        i.putExtra("Zone", zone);
        System.out.println(zone.getZoneID() + " Zone ID.");
        startActivity(i);
    }

    public void cloudUIModeInit(){
        Log.e(TAG, "cloudUIModeInit: shall be overwritten. If you see this, check code.");
    }

    private void noInternetWarning(){
        Toast.makeText(this, "iGloo can not detect Internet connection.\n Please ensure the Internet network is available "
                + "\nAnd Internet premission is given to this app.", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onNsdServicesDiscoveryStopped() {

    }

    @Override
    public void onNsdServiceTaskCompleted(String task, String[] response, int res_code) {

    }

    public void NsdInit(String device_name){
        // mContext comes from the base class, and this activity receives the helper's discovery
        // and resolve callbacks.
        mNsdHelper = new NsdHelper(mContext, device_name, this);
        mNsdHelper.initializeNsd();
    }

    @Override
    public void onNsdServiceResolved() {
        Log.d(TAG, "onNsdServiceResolved: get the zero config service host address ");
        nsdServiceHostAddress = mNsdHelper.getChosenServiceInfo().getHost().getHostAddress();
    }

    /**
     * Set to true when a scan starts and back to false only by the posted stop. In the code shown
     * it is read only for logging.
     */
    protected boolean isScanning = false;

    protected void scanLeDeviceForNewAddress(final boolean enable) {
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isScanning = false;
                    System.out.println("SSS scanLeDeviceForNewAddress end");
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    invalidateOptionsMenu();
                }
            }, 8000);

            // Each call with true posts its own 8000 ms stop, separate from any stop posted by an
            // earlier call.
            isScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            System.out.println("SSS scanLeDeviceForNewAddress start");
        } else {
            // This branch stops the scan but leaves isScanning as it was.
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }

    }


    /**
     * Results are moved to the UI thread before selected_dev is touched. Every advertisement from
     * a device named exactly deviceName overwrites the stored address, so the last match heard
     * wins.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ((device.getName() != null) && (device.getName().equals(deviceName))) {
                                String prevAddr = selected_dev.getDeviceAddress();
                                selected_dev.setDeviceAddress(device.getAddress());
                                System.out.println("SSS Reset Device to >> " + device.getAddress() + " | previous = " + prevAddr + " isScanning = " + isScanning);
                            }
                        }
                    });
                }
            };

    public String getWifiNameFromSystem() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = "";
        // The method returns an empty string unless the supplicant state is COMPLETED.
        if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
            ssid = wifiInfo.getSSID();
            // getSSID wraps a UTF-8 network name in double quotes, so the first and last
            // characters are cut: "\"abc\"" becomes abc.
            ssid = removeFirstLastChar(ssid);
            System.out.println("SSS WIFI ssid = " + ssid);
        }
        return ssid;
    }

    public static String removeFirstLastChar(String str) {
        // Null or empty input gives null. Otherwise the string needs at least two characters: "ab"
        // gives an empty string.
        return str == null || str.length() == 0? null: str.substring(1, str.length() - 1);
    }


}
