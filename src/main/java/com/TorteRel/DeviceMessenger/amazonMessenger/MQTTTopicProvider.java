/*
 * Maps topic types to MQTT topics and lists topics for subscription.
 */
package com.TorteRel.DeviceMessenger.amazonMessenger;

public interface MQTTTopicProvider {
    String getTopic(String topic_type);
    String[] getSubscriptionList();
}
