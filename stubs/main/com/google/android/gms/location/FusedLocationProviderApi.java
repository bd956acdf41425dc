/*
 * Stand-in for FusedLocationProviderApi of Google Play services location: the last location is the
 * LocationManager's last known fix, from the GPS, then the network, then the passive provider.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    public Location getLastLocation(GoogleApiClient client) {
        return lastKnownFix(client.getContext());
    }

    /** Null when no provider has a fix or the app may not read it. Also used by the GoogleMap stand-in. */
    public static Location lastKnownFix(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return null;
        // Takes the first provider that has a fix, not the newest of them as the fused provider
        // would.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER}) {
            try {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null) return fix;
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission, or no such provider on this device
            }
        }
        return null;
    }
}
