package com.TorteRel.DeviceMessenger;

import com.TorteRel.Device.Device;

import java.util.ArrayList;

/**
 * This defines the interface to process replied message.
 * User need to extend to implement the process
 */

public abstract class DeviceMessageProcessor {
    /**
     * Related device object. This is required
     * for some processing which will affect the object itself.
     */
    Device relatedDevice = null;

    public DeviceMessageProcessor(Device device) {
        // Kept so processReply can change the device the replies belong to.
        relatedDevice = device;
    }


    /**
     * Receives the whole task list, so an implementation can look at or change the tasks around
     * this reply.
     */
    public abstract int processReply(DeviceMessage deviceMessage, ArrayList<MessageTask> messageTasks);
}
