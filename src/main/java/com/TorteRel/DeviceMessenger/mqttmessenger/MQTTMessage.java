/*
 * Holds an MQTT message's topic, payload, QoS level (default 0) and retain flag (default false);
 * toString serializes these fields to JSON with Gson.
 */
package com.TorteRel.DeviceMessenger.mqttmessenger;

import com.google.gson.Gson;

public class MQTTMessage {
    String topic;
    String payload;
    int QoS = 0;
    boolean retainFlag = false;

    public MQTTMessage(String topic, String payload) {
        this.topic = topic;
        this.payload = payload;
    }

    public MQTTMessage(String topic, String payload, String mqtt_username, String mqtt_password, int qos) {
        this.topic = topic;
        this.payload = payload;
        this.QoS = qos;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
