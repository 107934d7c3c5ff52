/* Stand-in for the Google Maps SDK's CameraUpdate: a new target and/or zoom. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    /** Null keeps the current target. */
    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition from) {
        return CameraPosition.fromLatLngZoom(target != null ? target : from.target, zoom);
    }
}
