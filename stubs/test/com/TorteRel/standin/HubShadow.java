// Test stand-in: a Wi-Fi hub's AWS IoT device shadow, on the in-process AWS IoT stand-in. The hub carries out, over
// Bluetooth, the command lists the app publishes to $aws/things/WiFi_<thing>/shadow/update; this keeps each one.
package com.TorteRel.standin;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class HubShadow {
    private final AWSIotMqttManager manager;
    /** The "CMD_LST" of each desired state received, in order. */
    public final List<JSONObject> commands = new CopyOnWriteArrayList<>();

    /** Connects as the hub named thing in the topic (e.g. "HUB-G_90153C") and listens on its shadow. */
    public HubShadow(String thing) {
        manager = connect("WiFi_" + thing);
        manager.subscribeToTopic("$aws/things/WiFi_" + thing + "/shadow/update", AWSIotMqttQos.QOS1, (topic, data) -> {
            try {
                JSONObject desired = new JSONObject(new String(data, StandardCharsets.UTF_8))
                        .getJSONObject("state").optJSONObject("desired");
                // A message without a desired state is skipped, and nothing is published on
                // update/accepted or update/delta, as the AWS IoT shadow service would.
                if (desired != null) commands.add(desired.getJSONObject("CMD_LST"));
            } catch (JSONException e) {
                throw new IllegalArgumentException("not a shadow document", e);
            }
        });
    }

    /** A client of the IoT stand-in, once it is connected (the grill's shadow is one too). */
    static AWSIotMqttManager connect(String clientId) {
        AWSIotMqttManager mqtt = new AWSIotMqttManager(clientId, "iot-endpoint.example");
        final CountDownLatch connected = new CountDownLatch(1);
        mqtt.connect(null, (status, error) -> {
            if (status == AWSIotMqttClientStatus.Connected) connected.countDown();
        });
        try {
            if (!connected.await(5, TimeUnit.SECONDS)) throw new IllegalStateException("no IoT connection");
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return mqtt;
    }

    public void close() {
        manager.disconnect();
    }
}
