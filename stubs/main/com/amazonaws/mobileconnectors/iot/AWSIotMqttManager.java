/*
 * Stand-in for AWSIotMqttManager of the AWS IoT SDK (aws-android-sdk-iot) together with AWS IoT itself,
 * a server that commands other machines and that no run reaches. The broker is in-process: a static list
 * of subscriptions. connect() reports Connecting then Connected; each publish goes to every subscription
 * to its topic, the publisher's own too. Every callback runs on one background thread, as a network
 * client's would. disconnect() drops that manager's subscriptions. Only the members the app calls.
 */
package com.amazonaws.mobileconnectors.iot;

import com.amazonaws.auth.AWSCredentialsProvider;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AWSIotMqttManager {

    private static final List<Subscription> SUBSCRIPTIONS = new ArrayList<>();
    private static final ExecutorService NETWORK = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AWSIotMqttManager");
            thread.setDaemon(true);
            return thread;
        }
    });

    private static class Subscription {
        final AWSIotMqttManager manager;
        final String topic;
        final AWSIotMqttNewMessageCallback callback;

        Subscription(AWSIotMqttManager manager, String topic, AWSIotMqttNewMessageCallback callback) {
            this.manager = manager;
            this.topic = topic;
            this.callback = callback;
        }
    }

    private final String mClientId;
    private volatile boolean mConnected;

    /** The endpoint is not used: every manager in the process talks to the one in-process broker. */
    public AWSIotMqttManager(String clientId, String endpoint) {
        mClientId = clientId;
    }

    /** The credentials are not checked. */
    public void connect(AWSCredentialsProvider credentialsProvider, final AWSIotMqttClientStatusCallback statusCallback) {
        // Connecting never fails and never reports ConnectionLost here, unlike the real manager,
        // which connects over the network.
        NETWORK.execute(new Runnable() {
            @Override
            public void run() {
                statusCallback.onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connecting, null);
                mConnected = true;
                statusCallback.onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected, null);
            }
        });
    }

    /** Subscribing again to the same topic replaces the callback. */
    public void subscribeToTopic(String topic, AWSIotMqttQos qos, AWSIotMqttNewMessageCallback callback) {
        checkConnected();
        synchronized (SUBSCRIPTIONS) {
            removeSubscriptions(topic);
            SUBSCRIPTIONS.add(new Subscription(this, topic, callback));
        }
    }

    public void publishString(String str, final String topic, AWSIotMqttQos qos) {
        checkConnected();
        final byte[] data = str.getBytes(Charset.forName("UTF-8"));
        synchronized (SUBSCRIPTIONS) {
            for (final Subscription subscription : SUBSCRIPTIONS) {
                // Topics match only exactly here, whereas MQTT subscriptions in AWS IoT also match
                // the + and # wildcards.
                if (!subscription.topic.equals(topic)) continue;
                NETWORK.execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean live;
                        synchronized (SUBSCRIPTIONS) {
                            live = SUBSCRIPTIONS.contains(subscription);
                        }
                        if (live) {
                            subscription.callback.onMessageArrived(topic, data);
                        }
                    }
                });
            }
        }
    }

    public void disconnect() {
        mConnected = false;
        synchronized (SUBSCRIPTIONS) {
            removeSubscriptions(null);
        }
    }

    private void checkConnected() {
        if (!mConnected) throw new IllegalStateException("Client " + mClientId + " is not connected.");
    }

    /** Removes this manager's subscriptions to topic, or all of them when it is null. */
    private void removeSubscriptions(String topic) {
        for (Iterator<Subscription> it = SUBSCRIPTIONS.iterator(); it.hasNext(); ) {
            Subscription subscription = it.next();
            if (subscription.manager == this && (topic == null || topic.equals(subscription.topic))) {
                it.remove();
            }
        }
    }
}
