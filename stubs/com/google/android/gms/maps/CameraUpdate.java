// Stand-in for Google Maps' CameraUpdate: holds a camera position or bounds to move to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLngBounds bounds;

    CameraUpdate(CameraPosition position, LatLngBounds bounds) {
        this.position = position;
        this.bounds = bounds;
    }

    /** The camera after this update: the position itself, or the bounds' centre at the current zoom. */
    CameraPosition applyTo(CameraPosition current) {
        if (position != null) {
            return position;
        }
        // Bounds keep the current zoom here; the real update zooms to fit them.
        LatLng centre = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        return new CameraPosition.Builder().target(centre).zoom(current.zoom).build();
    }
}
