/* Stand-in for CameraUpdate of Google Play services maps (see GoogleMap): a change to a camera position. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng mTarget;
    private final Float mZoom;

    /** A null target or zoom keeps the camera's own. */
    CameraUpdate(LatLng target, Float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    CameraPosition applyTo(CameraPosition camera) {
        return new CameraPosition(mTarget != null ? mTarget : camera.target, mZoom != null ? mZoom : camera.zoom);
    }

    @Override
    public String toString() {
        return "CameraUpdate{target=" + mTarget + ", zoom=" + mZoom + "}";
    }
}
