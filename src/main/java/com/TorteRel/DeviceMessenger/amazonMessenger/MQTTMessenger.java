/*
 * Wraps the AWS IoT MQTT manager for one device, using Cognito credentials for the connection.
 * init must run first, because it builds the credentials provider and the manager that every later
 * call uses. Callers then set the status callback, the message callback and the topic, and after
 * that call Connect and startSubscribe; each call reads those fields at the moment it runs.
 * publishMessage sends a payload string, and onStop disconnects. The queue and task overrides do
 * no work here: sendMessageTask returns 0 and startMessageQueue returns false.
 */
package com.TorteRel.DeviceMessenger.amazonMessenger;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.TorteRel.DeviceMessenger.DeviceMessageListener;
import com.TorteRel.DeviceMessenger.DeviceMessenger;
import com.TorteRel.DeviceMessenger.MessageTask;
import com.Login.AppHelper;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.amazonaws.regions.Regions;

import java.util.UUID;

/**
 * This class defines the actions for MQTTMessager
 */

public class MQTTMessenger extends DeviceMessenger {

    final static String TAG = "SSS MQTTMessager ";

    private final String CUSTOMER_SPECIFIC_ENDPOINT = "iot-endpoint.example"; // Customer specific IoT Endpoint
    private final String COGNITO_POOL_ID = "YOUR_COGNITO_POOL_ID"; // Cognito Pool ID
    private final Regions cognitoRegion = Regions.US_EAST_1; // Region of AWS IoT

    private CognitoCachingCredentialsProvider cognitoCachingCredentialsProvider;
    private AWSIotMqttManager mqttManager;



    private AWSIotMqttClientStatusCallback awsIotMqttClientStatusCallback;
    private String mqtt_topic;
    public MQTTMessenger(String deviceID, DeviceMessageListener listener) {
        super(deviceID, listener);
    }

    @Override
    public String toString() {
        return "MQTTMessenger{" +
                "cognitoRegion=" + cognitoRegion +
                ", mqtt_topic='" + mqtt_topic + '\'' +
                '}';
    }

    /**
     * Connect, startSubscribe, publishMessage and onStop all use mqttManager, and it only exists
     * after this method runs.
     */
    public void init(Context context) {
        cognitoCachingCredentialsProvider = new CognitoCachingCredentialsProvider(context, COGNITO_POOL_ID, cognitoRegion);
        String client_sub_id = AppHelper.getCognitoSub();


        // Fall back to a random client id when no user is signed in.
        if (client_sub_id == null) client_sub_id = UUID.randomUUID().toString();

        Log.d(TAG, "init: client/user_sub id = " + client_sub_id);

        // The client id is the signed-in user's Cognito sub. With no user, it is a new random
        // UUID, so each init without a user connects under a different id.
        mqttManager = new AWSIotMqttManager(client_sub_id, CUSTOMER_SPECIFIC_ENDPOINT);
    }

    private AWSIotMqttNewMessageCallback awsIotMqttNewMessageCallback;

    public void setAWSIotMqttNewMessageCallback(AWSIotMqttNewMessageCallback awsIotMqttNewMessageCallback) {
        this.awsIotMqttNewMessageCallback = awsIotMqttNewMessageCallback;
    }

    public void setAWSIotMqttClientStatusCallback(AWSIotMqttClientStatusCallback awsIotMqttClientStatusCallback) {
        this.awsIotMqttClientStatusCallback = awsIotMqttClientStatusCallback;
    }

    public void setSubscription(String mqtt_topic) {
        this.mqtt_topic = mqtt_topic;
    }


    public void Connect() {
        try {
            // The status callback is passed by reference when this call runs. Replacing the field
            // later through the setter does not change the callback this connection uses.
            mqttManager.connect(cognitoCachingCredentialsProvider, awsIotMqttClientStatusCallback);

        } catch (Exception e) {
            throw e;
        }
    }

    public void startSubscribe() {
        try {


            // The subscription always uses QoS0, whatever QoS the published messages carry. Topic
            // and callback must be set before this call, because they are read here.
            mqttManager.subscribeToTopic(mqtt_topic, AWSIotMqttQos.QOS0, awsIotMqttNewMessageCallback);
        } catch (Exception e) {
            throw e;
        }
    }


    public void publishMessage(MQTTMessage message) {

        try {
            // Topic, payload and QoS all come from the message, and QoS defaults to QOS1. A
            // publish failure is only logged, while failures in Connect, startSubscribe and onStop
            // reach the caller.
            mqttManager.publishString(message.payload, message.topic, message.QoS);
        } catch (Exception e) {
            Log.e(TAG, "Publish error.", e);
        }

    }


    @Override
    public void onMessageReply() {

    }


    @Override
    public void onMessageTaskFinish(MessageTask messageTask) {

    }

    @Override
    public int sendMessageTask(MessageTask messageTask) {
        // Nothing is sent and no task id is drawn from the counter.
        return 0;
    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {
        try {
            // The manager's connection closes here. A later publish needs Connect to run again.
            mqttManager.disconnect();

            System.out.println("SSS Stopping MQTT Messager");
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public boolean startMessageQueue() {
        // The queue is never processed for MQTT, so callers always get false.
        return false;
    }
}
