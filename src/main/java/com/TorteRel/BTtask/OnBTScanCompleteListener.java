package com.TorteRel.BTtask;

import android.bluetooth.BluetoothDevice;

import com.TorteRel.Device.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen that scans for BLE devices and matches them against the devices it stores.
 */
public interface OnBTScanCompleteListener {
    /**
     * The lists are read through the getters once the scan has finished.
     */
    void onBTScanComplete();

    ArrayList<BluetoothDevice> getBleDevices();

    List<Device> getDBDevices();

    void setProcessing(boolean isProcessing);
}
