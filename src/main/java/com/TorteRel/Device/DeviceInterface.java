/*
 * Contract a device type fulfils to appear in the zone grid, feed the scheduler, run click and
 * view tasks, and open its own activity.
 */
package com.TorteRel.Device;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import com.TorteRel.Device.BleAsyncInterface.BleAsyncTaskCompleteListener;
import com.TorteRel.Device.NsdAsyncInterface.NsdAsyncInterface;
import com.TorteRel.Zone;
import com.TorteRel.ZoneContentsActivity;
import com.torvoto.commands.BleInstrDoer;

import java.util.ArrayList;
import java.util.HashMap;

public interface DeviceInterface {
    void animationEffects(Animation anim, long animationDuration);
    void showInAdapter(Context context, View template_parent_view);
    String getScheduleDeviceName();
    ArrayList<String> getAvailScheduleOptions();
    String getScheduleCommand(String applianceOption);

    void onGridClickAsynctask(Context mContext, BleInstrDoer bleInstrDoer, BleAsyncTaskCompleteListener bleAsyncTaskCompleteListener);
    /**
     * The first overload drives BLE through a BleInstrDoer for a named task. The second sends
     * command parameters to a network host address and reports to an NSD callback.
     */
    void deviceViewAsyncTask(Context mContext, BleInstrDoer bleInstrDoer, BleAsyncTaskCompleteListener bleAsyncTaskCompleteListener, String task);

    void deviceViewAsyncTask(Context mContext, String hostAddress, NsdAsyncInterface nsdAsyncInterface, String deviceName, String[] cmdParas);

    HashMap<String, String> commandToPostParas(String oneCmd);

    void toDeviceActivity(Context context, ZoneContentsActivity zoneContentsActivity, Zone zone);

}
