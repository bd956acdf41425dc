/*
 * Stand-in for LocationServices of Google Play services location, which needs the Play services app that
 * no run here has. Only the members the app calls.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
