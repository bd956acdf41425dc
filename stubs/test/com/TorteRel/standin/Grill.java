// Test stand-in: the pellet grill's controller (a device), in Bluetooth LE range of the phone and through its AWS IoT
// thing shadow on the in-process IoT stand-in.
package com.TorteRel.standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * The grill keeps its own state, temperatures in °F: power, mode (1 smoke, 2 roast, 3 grill, each with its preset
 * target), set points, the temperatures it measures, its timer and the time since it was lit. Through {@link #cloud()}
 * it reports that state to its shadow: a get on {@code $aws/things/<name>/shadow/get} is answered on {@code get/accepted}
 * with the readings under {@code state.desired} and the time of the grill's last report; an update on {@code update}
 * is the app's command (CMD_LST), which the grill applies. Through {@link #advertise()} it is in Bluetooth range: its
 * command characteristic takes JSON-RPC commands ({@code {"id":…,"method":…,"params":{…}}}), and its subscribe
 * characteristic notifies, once the phone has turned that on, an elapsed-time line and a status line after each
 * command and every second.
 */
public class Grill extends BlePeripheral {
    static final UUID WRITE_SERVICE = UUID.fromString("5f6d4f53-5f52-5043-5f53-56435f49445f"),
            COMMAND = UUID.fromString("5f6d4f53-5f52-5043-5f64-6174615f5f5f"),
            SUBSCRIBE_SERVICE = UUID.fromString("5f6d4f53-5f44-4247-5f53-56435f49445f"),
            SUBSCRIBE = UUID.fromString("306d4f53-5f44-4247-5f6c-6f675f5f5f30");
    private BluetoothGattCharacteristic subscribed;
    private boolean reporting;
    public boolean on = true, fahrenheit = true, online = true;
    public int mode = 2, grillSet = 350, probe1Set = 160, probe2Set = 170, grillTemp = 340, probe1Temp = 120,
            probe2Temp = 130, alarmHourSet, alarmMinuteSet, alarmHour, alarmMinute, elapsedSeconds = 5400, cid = 7;
    /** Its firmware version as the shadow gives it; null when the grill has not reported one. */
    public String firmware = "27.3";
    /** When the grill last reported to the cloud, in seconds; an online grill reports all the time. */
    public long reportedAt = now();
    public String ssid, password;

    public Grill(String name, String address) {
        super(name, address);
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    public void mode(int id) {
        mode = id;
        grillSet = new int[]{0, 225, 350, 600}[id];
    }

    public void timer(int hours, int minutes) {
        alarmHourSet = alarmHour = hours;
        alarmMinuteSet = alarmMinute = minutes;
    }

    /** Connects the grill's shadow to AWS IoT and returns once it listens. */
    public Grill cloud() {
        final String thing = "$aws/things/" + name + "/shadow/";
        final AWSIotMqttManager mqtt = HubShadow.connect("grill-" + name);
        mqtt.subscribeToTopic(thing + "get", AWSIotMqttQos.QOS1,
                (topic, data) -> mqtt.publishString(shadow(), thing + "get/accepted", AWSIotMqttQos.QOS1));
        mqtt.subscribeToTopic(thing + "update", AWSIotMqttQos.QOS1,
                (topic, data) -> update(new String(data, StandardCharsets.UTF_8)));
        return this;
    }

    synchronized String shadow() {
        if (online) reportedAt = now();
        try {
            JSONObject t = new JSONObject().put("TempUnitFahrenheit", fahrenheit).put("moduleIsOn", on)
                    .put("grillSetTemp", grillSet).put("probe_1_Set_Temp", probe1Set).put("probe_2_Set_Temp", probe2Set)
                    .put("currentMode", mode).put("grillTemp", grillTemp).put("probe_1_Temp", probe1Temp)
                    .put("probe_2_Temp", probe2Temp).put("alarm_Hour_Set", alarmHourSet)
                    .put("alarm_Minute_Set", alarmMinuteSet).put("alarm_Hour", alarmHour).put("alarm_Minute", alarmMinute)
                    .put("upTime", 60.0 + elapsedSeconds).put("upTimeOffset", 60.0);
            JSONObject desired = new JSONObject().put("CID", String.valueOf(cid)).put("temperatures", t);
            if (firmware != null) desired.put("deviceInfo", new JSONObject().put("fw_version", firmware));
            JSONObject stamp = new JSONObject().put("moduleIsOn", new JSONObject().put("timestamp", reportedAt));
            return new JSONObject().put("state", new JSONObject().put("desired", desired)).put("metadata",
                    new JSONObject().put("desired", new JSONObject().put("temperatures", stamp))).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The command service; the subscribe service is added beside it. */
    @Override
    protected BluetoothGattService service() {
        BluetoothGattService write = new BluetoothGattService(WRITE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        write.addCharacteristic(new BluetoothGattCharacteristic(COMMAND, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        return write;
    }

    /** Once connected, the grill reports its state every second. */
    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        super.onNewGattConnection(gatt);
        BluetoothGattService subscribe = new BluetoothGattService(SUBSCRIBE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        subscribed = new BluetoothGattCharacteristic(SUBSCRIBE, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        subscribed.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        subscribe.addCharacteristic(subscribed);
        shadowOf(gatt).addDiscoverableService(subscribe);
        if (reporting) return;
        reporting = true;
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                report();
                main.postDelayed(this, 1000);
            }
        }, 1000);
    }

    private synchronized void report() {
        if (!isConnected()) return;
        notify(subscribed, ("=> BT: ElapsedTime: " + elapsedSeconds).getBytes(StandardCharsets.UTF_8));
        // 33 tokens: the prefix, 7 header fields, the 22 fields the app reads, 3 trailing fields.
        int[] v = {on ? 1 : 0, grillSet / 256, grillSet % 256, probe1Set / 256, probe1Set % 256, probe2Set / 256,
                probe2Set % 256, alarmHourSet, alarmMinuteSet, mode, 0, 0, 0, grillTemp / 256, grillTemp % 256,
                probe1Temp / 256, probe1Temp % 256, probe2Temp / 256, probe2Temp % 256, alarmHour, alarmMinute, 0};
        StringBuilder line = new StringBuilder("<==BT: 0 0 0 0 0 0 0");
        for (int value : v) line.append(' ').append(value);
        notify(subscribed, line.append(" 0 0 0").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A JSON-RPC command: applied, then answered with the grill's state. */
    @Override
    protected synchronized byte[] answer(byte[] written) {
        try {
            JSONObject command = new JSONObject(new String(written, StandardCharsets.UTF_8));
            JSONObject params = command.getJSONObject("params");
            switch (command.getString("method")) {
                case "SetTemperatureMode": fahrenheit = params.getString("temperatureMode").equals("F"); break;
                case "SetMode": mode(params.getInt("modeID")); break;
                case "SwitchPower": on = params.getString("desiredState").equals("On"); break;
                case "SetGrillTemperature": grillSet = params.getInt("grillTemperature"); break;
                case "SetProbe1": probe1Set = params.getInt("probe1_Temp"); break;
                case "SetProbe2": probe2Set = params.getInt("probe2_Temp"); break;
                case "SetTimer": timer(params.getInt("hours"), params.getInt("minutes")); break;
                case "SetWiFi": ssid = params.getString("ssid"); password = params.getString("password"); break;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        report();
        return null;
    }

    synchronized void update(String json) {
        try {
            JSONObject desired = new JSONObject(json).getJSONObject("state").getJSONObject("desired");
            JSONObject cmd = desired.getJSONObject("CMD_LST");
            int value = cmd.getInt("newValue");
            cid = Integer.parseInt(desired.getString("CID"));
            switch (cmd.getString("CMD_Name")) {
                case "Set_SmokeMode": mode(1); break;
                case "Set_CookMode": mode(2); break;
                case "Set_HighMode": mode(3); break;
                case "Turn_BK_Off": on = false; break;
                case "Set_BK_Grill_Temperature": grillSet = value; break;
                case "Set_BK_Probe_1_Temperature": probe1Set = value; break;
                case "Set_BK_Probe_2_Temperature": probe2Set = value; break;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
