// Test stand-in: a thermostat reached over Bluetooth LE (an SMT770 behind an HM-10 style serial module), reached
// through Robolectric's Bluetooth shadows as the peripheral is: it takes the app's Modbus RTU frames as bytes.
package com.TorteRel.standin;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Modbus slave 7 on the serial link, keeping its holding registers (1: mode, 0 off and 2 heat; 16: set point in half
 * degrees Celsius plus 20). A write-registers frame (function 16) for it with a good CRC stores its values and is
 * answered as Modbus answers one; any other frame goes unanswered.
 */
public class BleThermostat extends BlePeripheral {
    public static final int SLAVE = 7, WRITE_REGISTERS = 0x10;
    public final Map<Integer, Integer> registers = Collections.synchronizedMap(new HashMap<Integer, Integer>());

    public BleThermostat(String name, String address) {
        super(name, address);
    }

    @Override
    protected byte[] answer(byte[] frame) {
        int n = frame.length;
        if (n < 9 || (frame[0] & 0xff) != SLAVE || frame[1] != WRITE_REGISTERS || crc(frame, n - 2) != word(frame, n - 2)) {
            return null;
        }
        int start = (frame[2] & 0xff) << 8 | frame[3] & 0xff, count = (frame[4] & 0xff) << 8 | frame[5] & 0xff;
        // A count of 0 or above 123 is stored and answered here, where a Modbus slave answers
        // exception code 3.
        if (frame[6] != 2 * count || n != 9 + 2 * count) return null;
        for (int i = 0; i < count; i++) registers.put(start + i, (frame[7 + 2 * i] & 0xff) << 8 | frame[8 + 2 * i] & 0xff);
        byte[] reply = Arrays.copyOf(frame, 8);
        int crc = crc(reply, 6);
        reply[6] = (byte) crc;
        reply[7] = (byte) (crc >> 8);
        return reply;
    }

    /** The frame's CRC as sent, low byte first. */
    private static int word(byte[] frame, int at) {
        return frame[at] & 0xff | (frame[at + 1] & 0xff) << 8;
    }

    /** CRC-16 of Modbus RTU over the first n bytes. */
    private static int crc(byte[] frame, int n) {
        int crc = 0xFFFF;
        for (int i = 0; i < n; i++) {
            crc ^= frame[i] & 0xff;
            for (int bit = 0; bit < 8; bit++) crc = (crc & 1) != 0 ? crc >> 1 ^ 0xA001 : crc >> 1;
        }
        return crc;
    }
}
