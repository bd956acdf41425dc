/*
 * Holds the AT-style text commands sent to the BLE modules, grouped by device kind, along with the
 * poll timing and limit used by BleInstrDoer. A static table maps each query or setting command,
 * written as a regex, to a replacement that turns the command into the regex its reply must match.
 * getReplPatrnFromCommd applies that table. Two helpers parse the number that follows the first
 * colon of a reply.
 */
package com.torvoto.commands;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Ble指令类
 *
 */
public class BleInstructions
{
    /**
     * Ceiling for the reply wait loops, which give up once their counter exceeds it, that is at
     * 51.
     */
    public static final int RESPONSE_CHECKING_LIMIT = 50;
    public static final String QUESTIONMARK = "?";
    public static final String TAG = "BleInstructions";
    public final static String GET_VERSION = "AT+VERR?";

    public abstract static class INTERVAL{
        /**
         * Milliseconds between checks of the reply list in instructionSendWaitCheck; with the
         * limit of 50, the wait lasts about 12.75 s.
         */
        public final static long BETW_REP_AVAIL_CHECKING = 250;
        public final static long BETW_DOWN_UP = 500;
        public final static long BETW_QUERY = 500;

    }

    public abstract static class CommonCommand{

        public final static String GET_NAME = "AT+NAME?";
        public final static String BATTERY_CHECKING = "AT+BATT?";
        public final static String INSIDE_TEMP_CHECKING = "AT+TEMP?";
    }

    public abstract static class HeatNGlo{
        public final static long INTERVAL_BUTTON_PRESS = 1500;
        public final static long INTERVAL_UP_DOWN = 500;

        public static String POWER_BUTTON_DOWN = "AT+PIOB0";
        public static String POWER_BUTTON_UP = "AT+PIOB1";

    }

    public abstract static class HZN{
        public static String POWER_BUTTON_DOWN = "AT+PIOB0";
        public static String POWER_BUTTON_UP = "AT+PIOB1";

        public static String BLE_KEEP_SETTING_BEFC_1 = "AT+BEFC3FF";
        public static String BLE_KEEP_SETTING_BEFC_0 = "AT+BEFC000";
        public static String BLE_KEEP_SETTING_AFTC_1 = "AT+AFTC3FF";
        public static String BLE_KEEP_SETTING_AFTC_0 = "AT+AFTC000";

        public static String PIOB_QUERY = "AT+PIOB?";
    }

    public abstract static class TorteRelCommands{
        /**
         * JSON power requests that differ only in desiredState; both carry id 1932.
         */
        public static final String TURN_POWER_ON = "{\"id\":1932, \"method\":\"SwitchPower\", \"params\":{\"desiredState\":\"On\"}}";
        public static final String TURN_POWER_OFF = "{\"id\":1932, \"method\":\"SwitchPower\", \"params\":{\"desiredState\":\"Off\"}}";

    }


    public abstract static class BlindMC{

/** Button which hold the press state*/
        public static final String BND_UP_BUTTON_DOWN = "AT+PIO20";
        public static final String BND_UP_BUTTON_UP = "AT+PIO21";
        public static final String BND_DOWN_BUTTON_DOWN = "AT+PIO40";
        public static final String BND_DOWN_BUTTON_UP = "AT+PIO41";
        public static final String BND_STOP_BUTTON_DOWN = "AT+PIO30";
        public static final String BND_STOP_BUTTON_UP = "AT+PIO31";
        public static final String CHANNEL_BUTTON_DOWN = "AT+PIO50";
        public static final String CHANNEL_BUTTON_UP = "AT+PIO51";
        /**
         * The inverted variants swap the trailing digit, so their press ends in 1 and their
         * release in 0, the opposite of the plain buttons.
         */
        public static final String INVERTED_CHANNEL_BUTTON_DOWN = "AT+PIO81";
        public static final String INVERTED_CHANNEL_BUTTON_UP = "AT+PIO80";
        public static final String INVERTED_UP_BUTTON_DOWN = "AT+PIOB1";
        public static final String INVERTED_UP_BUTTON_UP = "AT+PIOB0";
        public static final String INVERTED_DOWN_BUTTON_DOWN = "AT+PIO91";
        public static final String INVERTED_DOWN_BUTTON_UP = "AT+PIO90";
        public static final String INVERTED_STOP_BUTTON_DOWN = "AT+PIOA1";
        public static final String INVERTED_STOP_BUTTON_UP = "AT+PIOA0";

        public static final String CHANNEL_RESET_BUTTON_DOWN = "AT+PIO70";
        public static final String CHANNEL_RESET_BUTTON_UP = "AT+PIO71";

        public static final long CHANNEL_BUTTON_INTERVAL = 100;

        /** Test channel ADC inputs */
        public static final String CHANNEL_TEST_PRE = "AT+ADC";
        /**
         * ADC inputs 4 to 9 serve channels 01 to 06, so the input number is CHANNEL_START_NUM plus
         * the channel number minus one.
         */
        public static final String CHANNEL01_TEST = "AT+ADC4?";
        public static final String CHANNEL02_TEST = "AT+ADC5?";
        public static final String CHANNEL03_TEST = "AT+ADC6?";
        public static final String CHANNEL04_TEST = "AT+ADC7?";
        public static final String CHANNEL05_TEST = "AT+ADC8?";
        public static final String CHANNEL06_TEST = "AT+ADC9?";



        public static final float CHANNEL_VOLTAGE_THRESHOLD = 2;
        public static final int CHANNEL_START_NUM = 4;
        public static final long CHANNEL_TEST_INTERVAL = 20;
        public static final long CHANNEL_LIGHT_LAST_TIME = 3500;


    }
    public abstract static class BlindInstructions{

        public static final String WIFI_RESET = "AT+RESET";


        /** Button which hold the press state*/
        public static final String BND_UP_BUTTON_DOWN = "AT+PIO20";
        public static final String BND_UP_BUTTON_UP = "AT+PIO21";
        public static final String BND_DOWN_BUTTON_DOWN = "AT+PIO40";
        public static final String BND_DOWN_BUTTON_UP = "AT+PIO41";
        public static final String BND_STOP_BUTTON_DOWN = "AT+PIO30";
        public static final String BND_STOP_BUTTON_UP = "AT+PIO31";

    }

    /**
     * Returns the integer after the first colon; for example, OK+Get:87 gives 87. The limit of 2
     * keeps any later colons inside the value, and a reply without a colon throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int extractBatteryValue(String bleResponse){
        String [] array = bleResponse.split(":",2);
        return Integer.valueOf(array[1]);
    }

    /**
     * Uses the same split as the battery parser but reads a float; for example, OK+Get:23.5 gives
     * 23.5.
     */
    public static float extractInsideTempValue(String bleResponse){
        String [] array = bleResponse.split(":",2);
        Log.d("test", array[1]);
        return Float.valueOf(array[1]);
    }
    /** The pattern of the reply to the command, from repOfQueryCommd; null for a command it does not hold. */
    public static String getReplPatrnFromCommd(String bleI)
    {
        // HashMap order is unspecified, so if a command fits several keys, which one is used is
        // arbitrary. The two WFC keys share the same value, so their overlap yields the same
        // pattern either way.
        for (Map.Entry<String, String> commd : repOfQueryCommd.entrySet())
        {
            // The key must match the whole command. replaceAll then rewrites the command using the
            // value as a replacement, where $n inserts a captured group and each doubled backslash
            // becomes one. For example, AT+BEFC3FF yields OK\+Set:3FF and AT+PIOB? yields
            // OK\+PIOB:[01].
            if (bleI.matches(commd.getKey())) return bleI.replaceAll(commd.getKey(), commd.getValue());
        }
        return null;
    }

    /**
     * Keys are regexes over outgoing commands; values are replacement templates, not finished
     * patterns.
     */
    public static HashMap<String, String> repOfQueryCommd = new HashMap<>();
    public static HashMap<String, String> repOfActionCommd;

    static
    {
        // The query form ends in ?, so it cannot overlap the next key, which needs one character
        // followed by 0 or 1.
        repOfQueryCommd.put("AT\\+PIO(.*)\\?", "OK\\\\+PIO$1:[01]");
        repOfQueryCommd.put("AT\\+PIO(.)([01])", "OK\\\\+PIO$1:$2");
        repOfQueryCommd.put("AT\\+NAME\\?", "OK\\\\+NAME:(.*)");
        repOfQueryCommd.put("AT\\+BATT\\?", "OK\\\\+Get:\\\\d*");
        repOfQueryCommd.put("AT\\+TEMP\\?", "OK\\\\+Get:(.*)");
        // Setting commands, whose reply must echo the value written, for example 3FF or 000.
        repOfQueryCommd.put("AT\\+(AFTC|BEFC)(.*)", "OK\\\\+Set:$2");
        repOfQueryCommd.put("WFC->>EXAMPLE_SSID<<->>EXAMPLE_PASSWORD<<-WFC", "OK\\\\+GotIt");
        // The value has no backslashes or groups, so the resulting pattern is .*WiFi:End exactly
        // as written.
        repOfQueryCommd.put("SCANXXXXXXXXXXXXXXXX",".*WiFi:End");
        // General form of the credentials command: any text between the markers matches.
        repOfQueryCommd.put("^WFC->>.*<<->>.*<<-WFC$","OK\\\\+GotIt");


        repOfActionCommd = new HashMap<String, String>();
        // Same entry as the set-pin key in repOfQueryCommd.
        repOfActionCommd.put("AT\\+PIO(.)([01])", "OK\\\\+PIO$1:$2");

    }
}
