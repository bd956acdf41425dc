package com.torvoto.GeoHelper;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Looks up the country of a place to choose its everyday temperature unit.
 */
public class ReverseGeo {
    private static final String TAG = "ReverseGeo";
    /** The United States and its territories, and the few other countries that use Fahrenheit. */
    private static final List<String> FAHRENHEIT_COUNTRIES = Arrays.asList(
            "US", "PR", "GU", "VI", "AS", "MP", "BS", "BZ", "KY", "PW", "FM", "MH", "LR");

    private final Context mContext;

    public ReverseGeo(Context context) {
        mContext = context;
    }

    /** True where the place's country uses °F; false (°C) there and when the place can't be looked up. */
    public boolean isLocationUseFah(double latitude, double longitude) {
        try {
            // Only the first match is asked for. getFromLocation blocks, and it throws
            // IllegalArgumentException for a latitude outside -90..90 or a longitude outside
            // -180..180.
            List<Address> addresses = new Geocoder(mContext, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                // A null country code is not in the list, so it reads as Celsius.
                return FAHRENHEIT_COUNTRIES.contains(addresses.get(0).getCountryCode());
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "isLocationUseFah: " + e.toString());
        }
        return false;
    }
}
