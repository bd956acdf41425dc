// Test stand-in: the pellet grill's controller (a device) and its AWS IoT thing shadow on the in-process IoT stand-in.
package com.TorteRel.standin;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The grill keeps its own state, temperatures in °F: power, mode (1 smoke, 2 roast, 3 grill, each with its preset
 * target), set points, the temperatures it measures, its timer and the time since it was lit. Through {@link #cloud()}
 * it reports that state to its shadow: a get on {@code $aws/things/<name>/shadow/get} is answered on {@code get/accepted}
 * with the readings under {@code state.desired} and the time of the grill's last report; an update on {@code update}
 * is the app's command (CMD_LST), which the grill applies.
 */
public class Grill {
    public final String name;
    public boolean on = true, fahrenheit = true, online = true;
    public int mode = 2, grillSet = 350, probe1Set = 160, probe2Set = 170, grillTemp = 340, probe1Temp = 120,
            probe2Temp = 130, alarmHourSet, alarmMinuteSet, alarmHour, alarmMinute, elapsedSeconds = 5400, cid = 7;
    /** Its firmware version as the shadow gives it; null when the grill has not reported one. */
    public String firmware = "27.3";
    /** When the grill last reported to the cloud, in seconds; an online grill reports all the time. */
    public long reportedAt = now();
    public String ssid, password;

    public Grill(String name) {
        this.name = name;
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
        final AWSIotMqttManager mqtt = new AWSIotMqttManager("grill-" + name, "iot-endpoint.example");
        final CountDownLatch connected = new CountDownLatch(1);
        mqtt.connect(null, new AWSIotMqttClientStatusCallback() {
            @Override
            public void onStatusChanged(AWSIotMqttClientStatus status, Throwable throwable) {
                if (status == AWSIotMqttClientStatus.Connected) connected.countDown();
            }
        });
        try {
            if (!connected.await(5, TimeUnit.SECONDS)) throw new IllegalStateException("no IoT connection");
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        mqtt.subscribeToTopic(thing + "get", AWSIotMqttQos.QOS1, new AWSIotMqttNewMessageCallback() {
            @Override
            public void onMessageArrived(String topic, byte[] data) {
                mqtt.publishString(shadow(), thing + "get/accepted", AWSIotMqttQos.QOS1);
            }
        });
        mqtt.subscribeToTopic(thing + "update", AWSIotMqttQos.QOS1, new AWSIotMqttNewMessageCallback() {
            @Override
            public void onMessageArrived(String topic, byte[] data) {
                update(new String(data, StandardCharsets.UTF_8));
            }
        });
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
