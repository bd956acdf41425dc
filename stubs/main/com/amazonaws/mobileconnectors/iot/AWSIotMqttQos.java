/* Stand-in for AWSIotMqttQos of the AWS IoT SDK (see AWSIotMqttManager); in-process delivery is always reliable. */
package com.amazonaws.mobileconnectors.iot;

public enum AWSIotMqttQos {QOS0, QOS1}
