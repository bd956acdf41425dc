// Test stand-in: a Bluetooth LE device in range of the phone (an HM-10 style serial module), reached through
// Robolectric's Bluetooth shadows.
package com.TorteRel.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Advertises its name at its address to the phone's LE scans and, once the phone connects, offers the serial service
 * (0000ffe0, one characteristic 0000ffe1 written and notified). Each write is answered, while notifications are on,
 * with a notification of {@link #answer(byte[])}: by default the AT grammar, from the device's own state (pins,
 * battery, temperature, name, keep settings). Other device kinds override {@code answer} (or {@link #service()}).
 * The phone's GATT callbacks pass through this object on their way to the app, so that it sees every write.
 */
public class BlePeripheral extends BluetoothGattCallback implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    public static final UUID SERIAL_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID SERIAL = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final Pattern PIO = Pattern.compile("AT\\+PIO(.)([01?])"), SET = Pattern.compile("AT\\+(AFTC|BEFC)(.+)");

    public final String name, address;
    public final Map<String, String> pins = new HashMap<>(), settings = new HashMap<>();
    public int battery = 100;
    public float temperature = 21.5f;

    protected final Handler main = new Handler(Looper.getMainLooper());
    protected BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean notifying;

    public BlePeripheral(String name, String address) {
        this.name = name;
        this.address = address;
    }

    /** Switches the device on: from now on every LE scan of the phone finds it, every 200 ms. */
    public BlePeripheral advertise() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this);
        main.post(new Runnable() {
            @Override
            public void run() {
                // Only callbacks registered through BluetoothAdapter.startLeScan are served, with
                // a fixed RSSI of -60 and an empty scan record, unlike a real advertiser;
                // BluetoothLeScanner scans are not served by this.
                for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                    scan.onLeScan(device, -60, new byte[0]);
                }
                main.postDelayed(this, 200);
            }
        });
        return this;
    }

    /** The answer to one write, or null for none. */
    protected byte[] answer(byte[] written) {
        String reply = answer(new String(written, StandardCharsets.UTF_8));
        return reply == null ? null : reply.getBytes(StandardCharsets.UTF_8);
    }

    /** The AT grammar of the serial module. */
    protected String answer(String command) {
        Matcher m = PIO.matcher(command);
        if (m.matches()) {
            if (!m.group(2).equals("?")) pins.put(m.group(1), m.group(2));
            return "OK+PIO" + m.group(1) + ":" + pins.getOrDefault(m.group(1), "0");
        }
        if ((m = SET.matcher(command)).matches()) {
            settings.put(m.group(1), m.group(2));
            return "OK+Set:" + m.group(2);
        }
        switch (command) {
            case "AT+NAME?": return "OK+NAME:" + name;
            case "AT+BATT?": return "OK+Get:" + battery;
            case "AT+TEMP?": return "OK+Get:" + temperature;
            default: return null;
        }
    }

    /** The services the phone discovers. */
    protected BluetoothGattService service() {
        BluetoothGattService service = new BluetoothGattService(SERIAL_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic serial = new BluetoothGattCharacteristic(SERIAL, BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        serial.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(serial);
        return service;
    }

    /** The phone connects: the link comes up a moment later, with the services ready to be discovered. */
    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        this.gatt = gatt;
        app = shadow.getGattCallback();
        notifying = false;
        shadow.setGattCallback(this);
        shadow.addDiscoverableService(service());
        main.post(() -> shadow.notifyConnection(address));
    }

    /** Whether the phone holds a link to the device now. */
    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** Sends a notification to the phone, if it has turned them on. */
    protected void notify(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (notifying) app.onCharacteristicChanged(gatt, characteristic, value);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        final byte[] written = characteristic.getValue().clone();
        app.onCharacteristicWrite(gatt, characteristic, status);
        main.post(() -> {
            byte[] reply = answer(written);
            if (reply != null) notify(characteristic, reply);
        });
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (descriptor.getUuid().equals(CLIENT_CONFIG)) {
            // One flag serves every characteristic and is cleared on each new connection, where a
            // GATT server keeps each characteristic's client configuration apart.
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }
        app.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        app.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        app.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        app.onMtuChanged(gatt, mtu, status);
    }
}
