package com;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;

/**
 * App-wide settings. The phone id and network state are set by init(), which MainActivity calls
 * at start-up.
 */
public class CONFIG {
    /**
     * Set once by init(); later changes of the network do not update it.
     */
    public static boolean NETWORK_AVAILABLE = false;

    /**
     * Types (as Device.decideTypeByName gives them) whose context menu offers turning the cloud
     * on and off.
     */
    public static final String[] WIFIABLE_DEVICE_TYPES = {"Blind", "Blind MultiChannel", "Thermostat"};

    public static class MOBILE_INFO {
        /**
         * Empty until init() runs, and stays empty when the platform gives no Android id.
         */
        public static String UUID = "";
        public static int API_VERSION = Build.VERSION.SDK_INT;
    }

    public static class DEVICE_MODELS {
        /**
         * The models AddDeviceActivity offers, keyed by device type.
         */
        public static final HashMap<String, String[]> TYPE_MODELS = new HashMap<>();

        static {
            // Keys are the type names of WIFIABLE_DEVICE_TYPES; a type with no entry here gives
            // null from get().
            TYPE_MODELS.put("Blind", new String[]{"TorteRel", "Somfy1Channel", "Tube1Channel", "Becker2Channel",
                    "Becker3Channel", "Matura1Channel"});
            TYPE_MODELS.put("Blind MultiChannel", new String[]{"TorteRel", "Somfy4Channel", "Viva4Channel",
                    "Becker5Channel", "Becker6Channel"});
            TYPE_MODELS.put("Thermostat", new String[]{"SMT-770"});
        }
    }

    public static void init(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null) MOBILE_INFO.UUID = androidId;
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as unavailable.
        NETWORK_AVAILABLE = networkInfo != null && networkInfo.isConnected();
    }
}
