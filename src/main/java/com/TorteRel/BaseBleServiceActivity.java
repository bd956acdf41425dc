/*
 * A connection runs in stages. init_setup_bluetooth binds BluetoothLeService and registers
 * mGattUpdateReceiver. bleServiceConnectDevice then requests the link and sets mConnecting, and
 * the connected broadcast sets mIsConnected. Discovery picks the TX and RX characteristics and
 * builds a BleInstrDoer. Each data broadcast is appended to bleResponse, which getBleResponse
 * copies and resetBleResponse empties. Outgoing work goes through addIntoQueryManagementQueue to
 * the service's one-at-a-time queue. Subclasses override the onBle* hooks and the task callbacks,
 * which only log here. onDestroy closes the link and unbinds.
 */
package com.TorteRel;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.TorteRel.Device.BleAsyncInterface.BleAsyncTaskCompleteListener;
import com.TorteRel.Device.Device;
import com.Network.BluetoothLeService;
import com.torvoto.commands.BleInstrDoer;
import com.torvoto.commands.BleInstructions;
import com.torvoto.commands.HeatAndGloCommands;
import com.torvoto.db.DeviceDB;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Base of every screen that talks to a device over BLE: binds BluetoothLeService, turns its
 * broadcasts into onBleGatt* calls, keeps the replies that BleInstrDoer polls, and sends the
 * grill's JSON-RPC commands.
 */
public class BaseBleServiceActivity extends Activity implements BleAsyncTaskCompleteListener {
    private static final String TAG = "BaseBleServiceActivity";
    /**
     * Request code passed with the enable-Bluetooth prompt.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Marks the end of the hub's network list; getWiFiResponse cuts the joined replies just after
     * it.
     */
    private static final String WIFI_SCAN_END = "WiFi:End";

    public Context mContext = this;
    public BleInstrDoer bleInstrDoer;
    /**
     * Set to this activity by default; since the field is public and not final, another listener
     * can be assigned.
     */
    public BleAsyncTaskCompleteListener bleAsyncTaskCompleteListener = this;
    public DeviceDB deviceDB;
    public BluetoothAdapter mBluetoothAdapter;
    public boolean mIsProcessing = false;
    public BluetoothLeService mBluetoothLeService;
    public ServiceConnection mServiceConnection;
    /**
     * These flags record what was set up, so unRegisterService undoes only that and can safely run
     * more than once.
     */
    public boolean bolServiceBind = false, bolReceiverRegistered = false;

    /**
     * On an HM-10 link both fields hold the same characteristic; on the grill's own services they
     * are two different ones.
     */
    private BluetoothGattCharacteristic characteristicTX, characteristicRX;
    /**
     * mConnecting is true from an accepted connect request until services are found, a disconnect
     * arrives, or bleServiceClose runs.
     */
    private boolean mIsConnected = false, mConnecting = false;
    private Device mSelectedDevice;
    /**
     * Replies in arrival order, guarded by its own monitor because readers copy it from other
     * threads.
     */
    private final ArrayList<String> bleResponse = new ArrayList<>();

    public BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
                onBleGattConnect();
            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                // The disconnect hook runs first, so the worker is already gone and mIsConnected
                // false when onConnectFailed is called.
                onBleGattDisconnect();
                // A link lost before its services were found is a failed connection attempt.
                if (mConnecting) {
                    mConnecting = false;
                    onConnectFailed();
                }
            } else if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                // Discovery ends the attempt, so a later disconnect counts as a lost link rather
                // than a failed connection.
                mConnecting = false;
                onBleGattServiceDiscovered();
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                onBleGattDataReceived(intent.getStringExtra(BluetoothLeService.EXTRA_DATA));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceDB = new DeviceDB(mContext);
        onCreateInit();
    }

    /** A screen that unregistered before leaving binds the service and listens to it again. */
    @Override
    protected void onRestart() {
        super.onRestart();
        // The null check skips screens whose onCreateInit never set up Bluetooth.
        if (!bolServiceBind && mServiceConnection != null) init_setup_bluetooth();
    }

    /** Starts the BLE part; a screen that decides later overrides it. */
    public void onCreateInit() {
        init_setup_bluetooth();
        bluetooth_checking();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a live or pending connection is closed; unRegisterService then drops the receiver
        // and the binding.
        if (mIsConnected || mConnecting) bleServiceClose();
        unRegisterService();
    }

    public void init_setup_bluetooth() {
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder service) {
                // The cast works because the service runs in this process and returns its
                // LocalBinder.
                mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
                // initialize() runs as soon as the binding is up; bluetoothServiceReady is the
                // hook a subclass overrides to start its work.
                bluetoothServiceReady(mBluetoothLeService.initialize());
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                mBluetoothLeService = null;
            }
        };
        // The result is kept so unbindService is called only for a binding that was actually made.
        bolServiceBind = bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);
        // On API 33 and later the receiver is registered as not exported, so only broadcasts from
        // this app, such as the service's package-scoped ones, reach it.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), RECEIVER_NOT_EXPORTED);
        else registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        bolReceiverRegistered = true;
    }

    /** Called once the bound service has (or has not) initialised Bluetooth. */
    public void bluetoothServiceReady(boolean isReady) {
        if (!isReady) Log.e(TAG, "bluetoothServiceReady: Bluetooth could not be initialised.");
    }

    public IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        return intentFilter;
    }

    /** Gets the adapter and asks the user to turn Bluetooth on when it is off. */
    public void bluetooth_checking() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // A device with no adapter also gets the enable prompt.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }
    }

    public void bleServiceConnectDevice(Device device) {
        mSelectedDevice = device;
        // Needs a bound service, a device and an address connect() accepts; true means the attempt
        // started, not that the link is up.
        mConnecting = mBluetoothLeService != null && device != null && mBluetoothLeService.connect(device.getDeviceAddress());
        // Covers immediate refusal; a later failure arrives as a disconnect while mConnecting is
        // still true.
        if (!mConnecting) onConnectFailed();
    }

    public void onBleGattConnect() {
        mIsConnected = true;
    }

    public void onBleGattDisconnect() {
        mIsConnected = false;
        // The worker holds the old link's characteristics, so it is dropped; a new one is built
        // after the next discovery.
        bleInstrDoer = null;
    }

    /** Finds the serial link (HM-10, else the grill's own characteristics) and builds the worker. */
    public void onBleGattServiceDiscovered() {
        if (mBluetoothLeService == null) return;
        // HM-10 first: its single characteristic serves both directions, and notifications on it
        // are switched on right away.
        characteristicTX = characteristicRX = mBluetoothLeService.getCharacteristic(
                BluetoothLeService.HM10_SERIAL_SERVICE, BluetoothLeService.HM10_SERIAL_CHARACTERISTIC);
        if (characteristicTX != null) {
            mBluetoothLeService.setCharacteristicNotification(characteristicRX, true);
        } else {
            // Otherwise the grill's separate write and subscribe characteristics are used;
            // notification on RX is not switched on here, and the "Set up notification" task of
            // addIntoQueryManagementQueue does that.
            characteristicTX = mBluetoothLeService.getCharacteristic(HeatAndGloCommands.SERVICE_BROIL_KING_WRITE,
                    HeatAndGloCommands.CHARACTERISTIC_BROIL_KING_WRITE_COMMAND);
            characteristicRX = mBluetoothLeService.getCharacteristic(HeatAndGloCommands.SERVICE_BROIL_KING_SUBSCRIBE,
                    HeatAndGloCommands.CHARACTERISTIC_BROIL_KING_SUBSCRIBE);
        }
        if (characteristicTX != null && characteristicRX != null) {
            // Built only when both characteristics exist, with the selected device, the service
            // and this activity as listener.
            bleInstrDoer = new BleInstrDoer(getDevice(), characteristicTX, characteristicRX, mBluetoothLeService, this);
        } else {
            Log.e(TAG, "onBleGattServiceDiscovered: no serial characteristic on this device.");
        }
    }

    public void onBleGattDataReceived(String data) {
        synchronized (bleResponse) {
            // Replies accumulate without limit until resetBleResponse clears them.
            bleResponse.add(data);
        }
    }

    public boolean getmIsConnected() {
        return mIsConnected;
    }

    /** Unbinds the service and stops listening to it. */
    public void unRegisterService() {
        if (bolReceiverRegistered) {
            // unregisterReceiver throws on a receiver that is not registered, and the flag
            // prevents that second call.
            unregisterReceiver(mGattUpdateReceiver);
            bolReceiverRegistered = false;
        }
        if (bolServiceBind) {
            // The flag likewise keeps unbindService from running for a binding that is already
            // gone.
            unbindService(mServiceConnection);
            bolServiceBind = false;
        }
    }

    /** Drops the GATT connection. */
    public void bleServiceClose() {
        // State is reset before the service calls, so a disconnect broadcast that follows finds
        // mConnecting false and reports no failed connection.
        mConnecting = false;
        mIsConnected = false;
        bleInstrDoer = null;
        if (mBluetoothLeService != null) {
            mBluetoothLeService.disconnect();
            // disconnect() drops the link and close() releases the client, which also empties the
            // service's operation queue and forgets its BlindActivity.
            mBluetoothLeService.close();
        }
    }

    public void cleanSelectedDev() {
        mSelectedDevice = null;
    }

    @Override
    public Device getDevice() {
        return mSelectedDevice;
    }

    @Override
    public ArrayList<String> getBleResponse() {
        synchronized (bleResponse) {
            return new ArrayList<>(bleResponse);
        }
    }

    @Override
    public void resetBleResponse() {
        synchronized (bleResponse) {
            bleResponse.clear();
        }
    }

    /** The hub's network list: the replies so far joined, up to and including "WiFi:End". */
    @Override
    public String getWiFiResponse() {
        StringBuilder all = new StringBuilder();
        // Replies are joined in order because one network list can arrive split across several
        // notifications.
        for (String part : getBleResponse()) all.append(part);
        int end = all.indexOf(WIFI_SCAN_END);
        // For example, the replies "Net1;Net2;Wi" and "Fi:End" join to "Net1;Net2;WiFi:End". The
        // marker sits at index 10, and the cut at 10 + 8 = 18 keeps it. Without a marker, the
        // whole joined text is returned.
        return end < 0 ? all.toString() : all.substring(0, end + WIFI_SCAN_END.length());
    }

    /** A connection attempt failed: no service, an unusable address, or the link dropped before discovery. */
    @Override
    public void onConnectFailed() {
        Log.e(TAG, "onConnectFailed: cannot connect to " + (getDevice() == null ? "no device" : getDevice().getName()));
    }

    @Override
    public void onBattTaskComplete(int batteryPercentage) {
        Log.d(TAG, "onBattTaskComplete: " + batteryPercentage);
    }

    @Override
    public void onActionCommandsTaskComplete(boolean success, String taskName) {
        Log.d(TAG, "onActionCommandsTaskComplete: " + taskName + " success " + success);
    }

    @Override
    public void onActionCommandsTaskComplete(boolean success, String taskName, ArrayList<String> bleResponse) {
        // The reply list is dropped and the two-argument form is called, so a subclass that
        // overrides only that form sees both kinds of result.
        onActionCommandsTaskComplete(success, taskName);
    }

    @Override
    public void onInsideTempTaskComplete(int insideTemp) {
        Log.d(TAG, "onInsideTempTaskComplete: " + insideTemp);
    }

    /** Processing flags only, so both may be called from any thread. */
    public void startProcessingUI() {
        mIsProcessing = true;
    }

    public void endProcessingUI() {
        mIsProcessing = false;
    }

    public void bleFailureWarning() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing activity gets no dialog.
                if (isFinishing()) return;
                new AlertDialog.Builder(BaseBleServiceActivity.this)
                        .setTitle("Bluetooth Failure")
                        .setMessage("The device did not answer. Please make sure it is switched on and in range, then try again.")
                        .setPositiveButton("OK", null)
                        .show();
            }
        });
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // The same test as CONFIG.init, but made again on each call instead of read from the
        // stored flag.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void turnBluetoothStatusOn() {
        Log.d(TAG, "turnBluetoothStatusOn: commands go over Bluetooth now.");
    }

    /**
     * Ordered BLE work: "Set up notification", "Request MTU" and "Command Set" (the command text).
     * The service runs them in the order given, each after the previous one has completed.
     */
    public void addIntoQueryManagementQueue(String command, String taskName) {
        // Without a bound service or a found TX characteristic nothing can be queued, so the task
        // is logged and dropped.
        if (mBluetoothLeService == null || characteristicTX == null) {
            Log.e(TAG, "addIntoQueryManagementQueue: not connected, dropped " + taskName + ": " + command);
            return;
        }
        switch (taskName) {
            case "Set up notification":
                // This task and "Request MTU" ignore the command text.
                mBluetoothLeService.setCharacteristicNotification(characteristicRX, true);
                break;
            case "Request MTU":
                mBluetoothLeService.requestMtu();
                break;
            case "Command Set":
                // The command is encoded as UTF-8 and sent as one queued write.
                mBluetoothLeService.sendStringCommand(characteristicTX, command);
                break;
            default:
                Log.e(TAG, "addIntoQueryManagementQueue: unknown task " + taskName);
        }
    }

    // Grill (JSON-RPC) commands; the texts are the ones BlindActivity maps to its Wi-Fi commands.
    public void turnModeToSmoke() {
        setMode(1);
    }

    public void turnModeToRoast() {
        setMode(2);
    }

    public void turnModeToGrill() {
        setMode(3);
    }

    private void setMode(int modeID) {
        // For example, turnModeToRoast gives setMode(2), which sends {"id":1932,
        // "method":"SetMode", "params":{"modeID":2}}.
        addIntoQueryManagementQueue("{\"id\":1932, \"method\":\"SetMode\", \"params\":{\"modeID\":" + modeID + "}}", "Command Set");
    }

    public void turnOffPower() {
        addIntoQueryManagementQueue(BleInstructions.TorteRelCommands.TURN_POWER_OFF, "Command Set");
    }

    /** Sets the grill's or a probe's target, in °F. */
    public void setTargetTemperature(String detector, int fahrenheit) {
        // Any detector other than "Probe1" or "Probe2" sets the grill target; for example,
        // ("Probe2", 165) sends SetProbe2 with {"probe2_Temp":165}.
        String method = "SetGrillTemperature", param = "grillTemperature";
        if (detector.equals("Probe1")) {
            method = "SetProbe1";
            param = "probe1_Temp";
        } else if (detector.equals("Probe2")) {
            method = "SetProbe2";
            param = "probe2_Temp";
        }
        addIntoQueryManagementQueue("{\"id\":1932, \"method\":\"" + method + "\", \"params\":{\"" + param + "\":" + fahrenheit + "}}", "Command Set");
    }

    /** No grill Wi-Fi method is named anywhere in the app: this one takes the form of the commands above. */
    public void sendWiFiInfo(String ssid, String password) {
        // JSONObject.quote adds the surrounding quotes and escapes characters such as " and \, so
        // an SSID like my"net still gives valid JSON.
        addIntoQueryManagementQueue("{\"id\":1932, \"method\":\"SetWiFi\", \"params\":{\"ssid\":" + JSONObject.quote(ssid)
                + ", \"password\":" + JSONObject.quote(password) + "}}", "Command Set");
    }
}
