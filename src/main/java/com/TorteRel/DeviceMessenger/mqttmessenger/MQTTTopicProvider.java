/*
 * Declares a source for the subscription list and for a topic string looked up from a local topic.
 */
package com.TorteRel.DeviceMessenger.mqttmessenger;

public interface MQTTTopicProvider {
    public String[] getSubscriptionList();
    public String getTopic(String local_topic);
}
