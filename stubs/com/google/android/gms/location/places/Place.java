// Stand-in for Google Places' Place: only the point that the app reads.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * Only getLatLng here; the real Place also gives a name, an address and an id.
 */
public interface Place {
    LatLng getLatLng();
}
