package com.TorteRel.DeviceMessenger;

/**
 * Interface that defines a device message object.
 * A device message (and the reply) is the unit to communicate with the device.
 * It varied by different communications between cloud server and device.
 */

public interface DeviceMessage {
    /**
     * A message object is considered as completed when it has reply or error assigned.
     */
    boolean isCompleted();
    /**
     * In NetMessage both may be set; the message then counts as completed and as having a reply
     * and an error at once.
     */
    void  assignReply(String reply);
    void assignError(String error);
    boolean hasReply();
    boolean hasError();
    String getReply();
    String getError();
}
