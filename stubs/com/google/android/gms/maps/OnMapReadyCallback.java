// Stand-in for Google Maps' OnMapReadyCallback (no map renderer runs here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
