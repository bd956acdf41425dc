package com.TorteRel.Device.BleAsyncInterface;

import java.util.ArrayList;

/**
 * Lets a multi-step BLE task report each finished step with the responses collected so far.
 */
public interface BleTaskStepCompleteListener {

    /**
     * This method is called when a step of Ble async task is completed.
     *
     * @param taskName index of current task
     * @param step the sequence id of current step
     * @param bleResponses Ble responses from the device command
     */
    void onBleTaskStepComplete(String taskName, int step, ArrayList<String> bleResponses);
}
