/* Stand-in for AWSIotMqttClientStatusCallback of the AWS IoT SDK (see AWSIotMqttManager). */
package com.amazonaws.mobileconnectors.iot;

public interface AWSIotMqttClientStatusCallback {

    enum AWSIotMqttClientStatus {Connecting, Connected, ConnectionLost, Reconnecting}

    void onStatusChanged(AWSIotMqttClientStatus status, Throwable throwable);
}
