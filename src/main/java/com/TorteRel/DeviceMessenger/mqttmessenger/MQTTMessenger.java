/*
 * Connects an Android MQTT client to a broker when the host activity is created, subscribes to the
 * configured topics once the connection succeeds, and reports the result to the
 * DeviceMessageListener. The server and credentials are read when onCreate builds the client and
 * connects, so setServer must be called before it. A failed connect is retried a limited number of
 * times. A lost connection reconnects unless onStop has run. Arriving messages and delivery
 * confirmations are only logged.
 */
package com.TorteRel.DeviceMessenger.mqttmessenger;

import android.app.Activity;
import android.util.Log;

import com.TorteRel.DeviceMessenger.DeviceMessageListener;
import com.TorteRel.DeviceMessenger.DeviceMessenger;
import com.TorteRel.DeviceMessenger.MessageTask;

import java.util.Arrays;
import java.util.UUID;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MQTTMessenger extends DeviceMessenger implements MqttCallback {
    private String TAG = this.getClass().getSimpleName();
    MqttAndroidClient client;
    /**
     * Number of extra connect attempts allowed after the first failure; with 3, up to four
     * connects are tried before ESTABLISH_FAILED is reported.
     */
    private static int ESTABLISH_CONN_RETRY_NUM = 3;
    /**
     * Counts the retries made so far; the connect failure handler increments it and resets it to 0
     * when it gives up.
     */
    private int establish_retry_record = 0;
    private static String DEFAULT_SERVER = "tcp://203.0.113.10:1883";
    private static String DEFAULT_USERNAME = "test";
    private static String DEFAULT_PASSWORD = "<MQTT_PASSWORD>";
    private String mqtt_server = DEFAULT_SERVER;
    /**
     * When false, the connect options carry no username or password.
     */
    private boolean mqtt_has_userpass = true;
    private String mqtt_username = DEFAULT_USERNAME;
    private String mqtt_password = DEFAULT_PASSWORD;
    /**
     * Topics subscribed after each successful connect; when null, subscribing is skipped.
     */
    private String mqtt_topics[];
    /**
     * QoS level applied to every subscribed topic.
     */
    private int mqtt_qos = 1;
    /**
     * Set by onStop so that connectionLost does not reconnect after a deliberate disconnect.
     */
    private boolean isStop = false;


    public MQTTMessenger(String tag, DeviceMessageListener listener) {
        super(tag, listener);
    }

    /**
     * Selects a connection without a username or password; this only affects a client that is
     * created and connected after this call.
     */
    public void setServer(String server) {
        mqtt_server = server;
        mqtt_has_userpass = false;
    }

    public void setServer(String server, String username, String password) {
        mqtt_server = server;
        mqtt_has_userpass = true;
        mqtt_username = username;
        mqtt_password = password;
    }

    public void setServerDefault() {
        setServer(DEFAULT_SERVER, DEFAULT_USERNAME, DEFAULT_PASSWORD);
    }

    /**
     * Keeps the caller's array itself, so later changes to that array affect the next subscribe.
     */
    public void setSubscriptions(String topics[]) {
        mqtt_topics = topics;
    }

    @Override
    public void onCreate(Activity activity) {
        // The random UUID suffix gives each client a distinct client ID, and the application
        // context keeps the client from holding a reference to the activity.
        client = new MqttAndroidClient(activity.getApplicationContext(), mqtt_server, "AndroidTest" + UUID.randomUUID());
        // The callback is registered before connecting so that connectionLost and messageArrived
        // reach this object from the first connection on.
        client.setCallback(this);

        establishConnection();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
        try {
            // disconnect runs asynchronously and its outcome is only logged; if it throws, isStop
            // stays false and a later connectionLost would still reconnect.
            IMqttToken token = client.disconnect();
            token.setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.d(TAG, "onSuccess: Disconnection");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e(TAG, "onFailure: " + "Disconnected from broker failed.exception: " + exception);
                }
            });
            isStop = true;
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReply() {
    }

    @Override
    public void onMessageTaskFinish(MessageTask message) {
    }

    @Override
    public int sendMessageTask(MessageTask message) {
        return 0;

    }

    @Override
    public boolean startMessageQueue() {
        return false;
    }


    /**
     * Starts an asynchronous connect with freshly built options; the listener below handles the
     * result, so this method returns before the connection is up.
     */
    private void establishConnection() {
        try {
            MqttConnectOptions options = new MqttConnectOptions();
            if (mqtt_has_userpass) {
                options.setUserName(mqtt_username);
                options.setPassword(mqtt_password.toCharArray());
            }
            Log.d(TAG, "onCreate:option: " + options.toString());
            Log.d(TAG, "onCreate: client: " + client.getServerURI());
            IMqttToken token = client.connect(options);
            token.setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.d(TAG, "onSuccess");
                    try {
                        // A subscribe error is only printed; the listener is still told the
                        // connection succeeded.
                        if (mqtt_topics != null) startSubscribe(mqtt_topics);
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }

                    listener.onEstablishFinish(DeviceMessageListener.ESTABLISH_CONNECTED);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.d(TAG, "onFailure");
                    Log.e(TAG, "onFailure: " + exception.toString());
                    // Trace: failures 1 to 3 each raise the counter and reconnect; the fourth
                    // failure finds the counter at 3, resets it to 0 and reports ESTABLISH_FAILED.
                    if (establish_retry_record < ESTABLISH_CONN_RETRY_NUM) {
                        establish_retry_record++;
                        establishConnection();
                    } else {
                        establish_retry_record = 0;
                        listener.onEstablishFinish(DeviceMessageListener.ESTABLISH_FAILED);
                    }
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one QoS entry per topic; for example, two topics give {1, 1} with the default
     * mqtt_qos.
     */
    private void startSubscribe(String[] topics) throws MqttException {
        int temp_qos[] = new int[topics.length];
        Arrays.fill(temp_qos, mqtt_qos);
        client.subscribe(topics, temp_qos);
    }

    @Override
    public void connectionLost(Throwable cause) {
        Log.e(TAG, "connectionLost: " + cause);
        // Reconnects through the same retry path, so it shares the retry counter with the initial
        // connect.
        if (!isStop) {
            establishConnection();
        } else {
            Log.e(TAG, "connectionLost: this is lost due to onStop, do not try to reconnect.");
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        Log.e(TAG, "messageArrived: topic: " + topic);
        Log.e(TAG, "messageArrived: message: " + message);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        Log.e(TAG, "deliveryComplete: ");

    }
}
