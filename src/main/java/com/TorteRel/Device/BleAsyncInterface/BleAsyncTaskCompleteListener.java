/*
 * Callback contract between the BLE async tasks and their host screen: completion hooks for
 * battery, command, temperature and connection tasks, plus accessors for the shared BLE response
 * list, the device and the Wi-Fi response.
 */
package com.TorteRel.Device.BleAsyncInterface;

import com.TorteRel.Device.Device;

import java.util.ArrayList;

public interface BleAsyncTaskCompleteListener {
    void onBattTaskComplete(int batteryPercentage);

    void onActionCommandsTaskComplete(boolean success, String taskName);

    void onActionCommandsTaskComplete(boolean success, String taskName, ArrayList<String> bleResponse);

    void onInsideTempTaskComplete(int insideTemp);

    void onConnectFailed();

    ArrayList<String> getBleResponse();

    void resetBleResponse();

    Device getDevice();

    String getWiFiResponse();
}
