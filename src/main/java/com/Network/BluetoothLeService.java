/*
 * GATT events from mGattCallback become package-scoped broadcasts, and received data travels as
 * UTF-8 text. That text is also handed to a BlindActivity registered through setBlindActivity.
 * After discovery, callers fetch characteristics with getCharacteristic and send through
 * sendStringCommand, sendByteCommand, setCharacteristicNotification or requestMtu. Each of these
 * becomes a GattOp in mOps. nextOp starts them while mOpRunning is false, and the write,
 * descriptor-write and MTU callbacks release the slot through opDone. close(), a disconnect and an
 * unbind all empty the queue.
 */
package com.Network;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.TorteRel.Device.Blind.BlindActivity;
import com.torvoto.commands.HeatAndGloCommands;

import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.UUID;

/**
 * Bound service that keeps one GATT connection. Connection changes, discovered services and every
 * notification are broadcast to the bound activities; writes, notification set-up and the
 * MTU request run one at a time, each started when the previous one's callback has arrived.
 */
public class BluetoothLeService extends Service {
    private static final String TAG = "BluetoothLeService";

    public final static String ACTION_GATT_CONNECTED = "com.Network.BluetoothLeService.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.Network.BluetoothLeService.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.Network.BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.Network.BluetoothLeService.ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = "com.Network.BluetoothLeService.EXTRA_DATA";

    /** HM-10 serial module: one characteristic both written and notified. */
    public final static String HM10_SERIAL_SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public final static String HM10_SERIAL_CHARACTERISTIC = "0000ffe1-0000-1000-8000-00805f9b34fb";
    /** MTU asked for, so that a grill status line arrives in one notification. */
    private final static int REQUESTED_MTU = 512;

    private final IBinder mBinder = new LocalBinder();
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * connect() calls close(), which clears this, so setBlindActivity must be called again after
     * each connect.
     */
    private BlindActivity blindActivity;

    /**
     * start() returns false when the request could not be issued; nextOp then treats it as
     * finished and moves on, since no callback will release it.
     */
    private interface GattOp { boolean start(); }
    private final LinkedList<GattOp> mOps = new LinkedList<>();
    /**
     * True from the moment an operation starts until its completion callback reaches opDone; read
     * and written only under the service's monitor, like mOps.
     */
    private boolean mOpRunning;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // When the binding ends, the GATT client is closed and pending operations are dropped.
        close();
        return super.onUnbind(intent);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The callback may come before connectGatt has returned the object.
            if (mBluetoothGatt == null) mBluetoothGatt = gatt;
            else if (gatt != mBluetoothGatt) return;
            // Discovery starts on every connect; the activities look up characteristics only after
            // ACTION_GATT_SERVICES_DISCOVERED.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "Connected to GATT server, discovering services.");
                broadcastUpdate(ACTION_GATT_CONNECTED, null);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i(TAG, "Disconnected from GATT server, status " + status);
                // The queue and the running flag are reset so that nothing queued for the lost
                // link starts later, and the next connection begins with an empty queue.
                clearOps();
                broadcastUpdate(ACTION_GATT_DISCONNECTED, null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Only a successful discovery is broadcast; a failed one is just logged.
            if (status == BluetoothGatt.GATT_SUCCESS) broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, null);
            else Log.w(TAG, "onServicesDiscovered received: " + status);
        }

        // This older form reads the value from the characteristic, while the form below, added in
        // API 33, is passed the value; both end in the same broadcast.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
            broadcastUpdate(ACTION_DATA_AVAILABLE, c.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value) {
            broadcastUpdate(ACTION_DATA_AVAILABLE, value);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            // The status is not examined, so a failed write also frees the slot and the next
            // queued operation starts.
            opDone();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
            opDone();
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            Log.d(TAG, "onMtuChanged: " + mtu + " status " + status);
            opDone();
        }
    };

    private void broadcastUpdate(String action, byte[] data) {
        // setPackage limits delivery to this app, which matches the activities' receiver being
        // registered as not exported on API 33 and later.
        final Intent intent = new Intent(action).setPackage(getPackageName());
        if (data != null) {
            String text = new String(data, StandardCharsets.UTF_8);
            intent.putExtra(EXTRA_DATA, text);
            // Each received text also reaches the registered BlindActivity's log, alongside the
            // broadcast.
            if (blindActivity != null) blindActivity.addLog(text);
        } else if (action.equals(ACTION_DATA_AVAILABLE)) {
            return;
        }
        sendBroadcast(intent);
    }

    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
        return mBluetoothAdapter != null;
    }

    /** Connects to the device at the address; the result arrives as a broadcast. */
    public boolean connect(final String address) {
        // checkBluetoothAddress accepts only the upper-case "AA:BB:CC:DD:EE:FF" form, so an
        // address in lower case is refused here.
        if (mBluetoothAdapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            Log.w(TAG, "BluetoothAdapter not initialized or unusable address: " + address);
            return false;
        }
        // Closing first keeps a single GATT client, and it also empties the queue and forgets the
        // BlindActivity.
        close();
        // autoConnect is false, so this is one direct attempt; the callback can fire before this
        // assignment, which its own null check handles.
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
        Log.d(TAG, "Trying to create a new connection to " + address);
        return mBluetoothGatt != null;
    }

    public void disconnect() {
        if (mBluetoothGatt != null) mBluetoothGatt.disconnect();
    }

    public void close() {
        clearOps();
        blindActivity = null;
        if (mBluetoothGatt == null) return;
        // close() releases the client itself, while disconnect() only drops the link; the field is
        // nulled so later operations see no connection.
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    public void setBlindActivity(BlindActivity blindActivity) {
        this.blindActivity = blindActivity;
    }

    /** The characteristic of a discovered service, or null. */
    public BluetoothGattCharacteristic getCharacteristic(String serviceUuid, String characteristicUuid) {
        // Returns null before a connection exists or before discovery has found the service;
        // UUID.fromString throws on a malformed UUID string.
        BluetoothGattService service = mBluetoothGatt == null ? null : mBluetoothGatt.getService(UUID.fromString(serviceUuid));
        return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
    }

    /** Writes the text. */
    public void sendStringCommand(BluetoothGattCharacteristic characteristic, String command) {
        write(characteristic, command.getBytes(StandardCharsets.UTF_8));
    }

    /** Writes the value the characteristic holds now. */
    public void sendByteCommand(BluetoothGattCharacteristic characteristic) {
        // The value is captured now and set again when the operation starts, so a setValue made on
        // the characteristic in between is overwritten.
        write(characteristic, characteristic.getValue());
    }

    /** Turns notifications on or off locally and in the peripheral's client-config descriptor. */
    public void setCharacteristicNotification(final BluetoothGattCharacteristic characteristic, final boolean enabled) {
        if (characteristic == null) return;
        // Notification is switched on locally when the op runs; if there is no client-config
        // descriptor, start returns false and the op is dropped without a callback.
        enqueue(() -> {
            mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(HeatAndGloCommands.CLIENT_CHARACTERISTIC_CONFIG));
            if (descriptor == null) return false;
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            return mBluetoothGatt.writeDescriptor(descriptor);
        });
    }

    public void requestMtu() {
        // Queued like a write so it never overlaps another GATT request; onMtuChanged reports the
        // value the peripheral agreed, which can be below 512.
        enqueue(() -> mBluetoothGatt.requestMtu(REQUESTED_MTU));
    }

    private void write(final BluetoothGattCharacteristic characteristic, final byte[] value) {
        if (characteristic == null || value == null) return;
        // && stops at a failed setValue, so nothing is written; the op starts only if both calls
        // return true.
        enqueue(() -> characteristic.setValue(value) && mBluetoothGatt.writeCharacteristic(characteristic));
    }

    /**
     * Every queue method synchronizes on the service, because callers and GATT callbacks can be on
     * different threads.
     */
    private synchronized void enqueue(GattOp op) {
        mOps.add(op);
        // An op added while nothing is running starts at once, inside this call.
        nextOp();
    }

    private synchronized void opDone() {
        mOpRunning = false;
        nextOp();
    }

    /** Starts queued operations until one is waiting for its callback; one that fails to start is dropped. */
    private synchronized void nextOp() {
        while (!mOpRunning && !mOps.isEmpty()) {
            mOpRunning = true;
            GattOp op = mOps.poll();
            // A missing client or a false start clears the flag, so the loop takes the next op in
            // the same pass. For example, with three ops queued and the first failing, the second
            // is started and the loop stops there to wait for its callback.
            if (mBluetoothGatt == null || !op.start()) mOpRunning = false;
        }
    }

    private synchronized void clearOps() {
        // An op that already started may still deliver its callback; opDone then simply starts
        // whatever has been queued since.
        mOps.clear();
        mOpRunning = false;
    }
}
