/*
 * Holds the Bluetooth LE UUID strings and AT-style command strings used to talk to the device,
 * plus one table that maps known UUIDs and module reply strings to readable names. The static
 * block fills that table once, when the class loads. After that, lookup is the only way to read
 * it. Callers send the command constants and can pass any UUID or reply they receive to lookup to
 * get a label.
 */
package com.torvoto.commands;

import java.util.HashMap;

public class HeatAndGloCommands {

    /**
     * The standard Bluetooth descriptor UUID 0x2902, which a client writes to turn notifications
     * or indications on for a characteristic.
     */
    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * The two service UUIDs and three characteristic UUIDs below are also registered in the
     * attributes table, so lookup can name them.
     */
    public static String SERVICE_BROIL_KING_SUBSCRIBE =  "5f6d4f53-5f44-4247-5f53-56435f49445f";
    public static String SERVICE_BROIL_KING_WRITE = "5f6d4f53-5f52-5043-5f53-56435f49445f";
    public static String CHARACTERISTIC_BROIL_KING_SUBSCRIBE = "306d4f53-5f44-4247-5f6c-6f675f5f5f30";
    public static String CHARACTERISTIC_BROIL_KING_WRITE_DATA_LENGTH = "5f6d4f53-5f52-5043-5f74-785f63746c5f";
    public static String CHARACTERISTIC_BROIL_KING_WRITE_COMMAND = "5f6d4f53-5f52-5043-5f64-6174615f5f5f";

    public static String MODEL_BROIL_KING_SUBSCRIBE = "Broil King Subscribe Service" ;
    public static String MODEL_BROIL_KING_WRITE = "Broil King WRITE services";

    /**
     * Each button has a pair of strings that differ only in the last digit: 1 for the UP constant
     * and 0 for the DOWN constant.
     */
    public static String POWER_BUTTON_UP = "AT+PIOB1";
    public static String POWER_BUTTON_DOWN = "AT+PIOB0";
    public static String WAKE_UP = "AT+NAME?";
    public static String MENU_BUTTON_UP = "AT+PIOA1";
    public static String MENU_BUTTON_DOWN = "AT+PIOA0";
    public static String SELECT_BUTTON_UP = "AT+PIO91";
    public static String SELECT_BUTTON_DOWN = "AT+PIO90";
    public static String ARROW_DOWN_BUTTON_UP = "AT+PIO81";
    public static String ARROW_DOWN_BUTTON_DOWN = "AT+PIO80";
    public static String ARROW_UP_BUTTON_UP = "AT+PIO71";
    public static String ARROW_UP_BUTTON_DOWN = "AT+PIO70";

    /**
     * Query strings end in '?' and the matching set strings put a digit in its place. Replies such
     * as "OK+PIO2:1" are the keys in the attributes table.
     */
    public static String CHECKING_FOR_REPLACED_BATTERIES = "AT+PIO2?";
    public static String SET_FOR_REPLACED_BATTERIES_FLAG = "AT+PIO21";

    public static String CHECKING_FOR_ACTIVITY = "AT+PIO3?";
    public static String SET_READY_FOR_COMMANDS_FLAG = "AT+PIO30";
    public static String SET_BUSY_WITH_COMMANDS_FLAG = "AT+PIO31";

    /**
     * Holds two kinds of keys side by side: module reply strings and lower-case UUID strings. A
     * key must match exactly to be found.
     */
    private static HashMap<String, String> attributes = new HashMap();

    static {
        attributes.put("OK+PIO2", "CHECKING_FOR_REPLACED_BATTERIES");
        attributes.put("OK+PIO2:1", "SET_FOR_REPLACED_BATTERIES_FLAG");
        attributes.put("OK+PIO3", "CHECKING_FOR_ACTIVITIES");
        attributes.put("OK+PIO3:0", "SET_READY_FOR_COMMANDS_FLAG");
        attributes.put("OK+PIO3:1", "SET_BUSY_WITH_COMMANDS_FLAG");

        attributes.put("0000ffe0-0000-1000-8000-00805f9b34fb", "HM 10 Serial");
        attributes.put("00001800-0000-1000-8000-00805f9b34fb", "Device Information Service");
        attributes.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");
        attributes.put(HeatAndGloCommands.SERVICE_BROIL_KING_SUBSCRIBE, MODEL_BROIL_KING_SUBSCRIBE);
        attributes.put(HeatAndGloCommands.SERVICE_BROIL_KING_WRITE, MODEL_BROIL_KING_WRITE);

        attributes.put(HeatAndGloCommands.CHARACTERISTIC_BROIL_KING_SUBSCRIBE, "BKP Subscribe characteristic");
        attributes.put(HeatAndGloCommands.CHARACTERISTIC_BROIL_KING_WRITE_DATA_LENGTH, "BKP Write data length characteristic");
        attributes.put(HeatAndGloCommands.CHARACTERISTIC_BROIL_KING_WRITE_COMMAND, "BKP Write COMMMAND characteristic");
    }

    /**
     * The match is an exact, case-sensitive key comparison, so an upper-case UUID or an unknown
     * reply returns the caller's default. For example, lookup("OK+PIO9", "Unknown") returns
     * "Unknown".
     */
    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}
