package com.torvoto.commands;

import java.io.Serializable;

/**
 * One BLE command: the text sent to the device and the pause, in milliseconds, kept after it.
 * Serializable because command lists travel inside devices put into intents.
 */
public class BleCommand implements Serializable {
    private String command;
    private long delay;

    /**
     * Neither value is checked; the command and delay are kept exactly as given.
     */
    public BleCommand(String command, long delay) {
        this.command = command;
        this.delay = delay;
    }

    public String getCommand() {
        return command;
    }

    public long getDelay() {
        return delay;
    }
}
