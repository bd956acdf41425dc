/* Stand-in for AWSIotMqttNewMessageCallback of the AWS IoT SDK (see AWSIotMqttManager). */
package com.amazonaws.mobileconnectors.iot;

public interface AWSIotMqttNewMessageCallback {
    void onMessageArrived(String topic, byte[] data);
}
