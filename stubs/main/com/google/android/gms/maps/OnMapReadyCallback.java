/* Stand-in for OnMapReadyCallback of Google Play services maps (see MapFragment). */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
