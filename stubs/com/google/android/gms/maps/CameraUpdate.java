// Stand-in for Google Maps' CameraUpdate: where the camera goes, either a position or the centre of bounds.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final CameraPosition position;
    final LatLngBounds bounds;

    CameraUpdate(CameraPosition position, LatLngBounds bounds) {
        this.position = position;
        this.bounds = bounds;
    }

    /**
     * Bounds keep the current zoom here; the real map zooms to fit them.
     */
    CameraPosition applyTo(CameraPosition current) {
        if (position != null) return position;
        LatLng centre = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        return new CameraPosition.Builder().target(centre).zoom(current.zoom).build();
    }
}
