package com;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings (unit, privacy policy agreement, Wi-Fi details) in SharedPreferences.
 * init() must run first; MainActivity calls it at start-up.
 */
public class PreferenceHelper {
    /**
     * Null until init(); read and write throw before that.
     */
    private static SharedPreferences mSharedPref;

    public static void init(Context context) {
        // A file named after the package, separate from UserLocalStore's "userDetails".
        mSharedPref = context.getApplicationContext().getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static boolean read(String key, boolean defValue) {
        return mSharedPref.getBoolean(key, defValue);
    }

    public static void write(String key, boolean value) {
        mSharedPref.edit().putBoolean(key, value).apply();
    }

    public static void write(String key, String value) {
        mSharedPref.edit().putString(key, value).apply();
    }
}
