/*
 * Stand-in for Google Maps' CameraUpdate (the Maps SDK can't be had here): a move of the camera
 * to a new target, a new zoom, or both.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng mTarget;
    private final float mZoom;

    /** A null target keeps the camera's target. */
    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    CameraPosition applyTo(CameraPosition position) {
        return new CameraPosition(mTarget != null ? mTarget : position.target, mZoom);
    }
}
