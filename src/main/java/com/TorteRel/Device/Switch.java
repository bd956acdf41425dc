package com.TorteRel.Device;

/**
 * Switch (names GIG-<n>): an on/off device with no screen of its own.
 */
@SuppressWarnings("serial")
public class Switch extends Device {
    /**
     * Set from the constructor and kept beside the fields of the device given to Device's
     * constructor.
     */
    private int id;

    public Switch(int id, Device device) {
        super(device);
        this.id = id;
    }
}
