package com.TorteRel.DeviceMessenger;

/**
 * This defines the interface for listener to process interaction with device messenger.
 */

public interface DeviceMessageListener {
    int ESTABLISH_CONNECTED = 0;
    int ESTABLISH_FAILED = 1;
    /**
     * Receives ESTABLISH_CONNECTED or ESTABLISH_FAILED.
     */
    void onEstablishFinish(int result);
    void onMessageTaskFinishHTTP(int task_id, MessageTask messageTask);
    /**
     * task_id is the id handed out by the messenger.
     */
    void onMessageTaskFinishBLE(int task_id, MessageTask messageTask);
}
