package com.TorteRel.DeviceMessenger.amazonMessenger;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.google.gson.Gson;

/**
 *  Defines the message used in MQTT messaging.
 *  This basic structure maybe override by client code.
 */

public class MQTTMessage {
    /**
     * QoS 1 is used unless the longer constructor sets it. Subscriptions in MQTTMessenger use QoS
     * 0.
     */
    AWSIotMqttQos QoS = AWSIotMqttQos.QOS1;
    boolean retainFlag = false;
    String topic;

    String payload;
    public MQTTMessage(String topic, String message) {
        this.topic = topic;
        this.payload = message;
    }
    /**
     * device_ID and user_ID are accepted but never stored.
     */
    public MQTTMessage(String topic, String message, String device_ID, String user_ID, AWSIotMqttQos qoS) {
        this.topic = topic;
        this.payload = message;
        this.QoS = qoS;
    }


    @Override
    public String toString()
    {
        // Gson serialises the fields, topic, payload, QoS and retainFlag, as JSON.
        return new Gson().toJson(this);
    }
}
