// Stand-in for Google Places' PlaceAutocomplete: no places service runs here. The builder's Intent
// names the autocomplete screen, which nothing here answers; getPlace reads the chosen point from
// the result Intent's "latitude" and "longitude" extras.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public final class PlaceAutocomplete {
    public static final int MODE_FULLSCREEN = 1;

    private PlaceAutocomplete() {
    }

    public static Place getPlace(Context context, Intent intent) {
        // Missing extras give the point 0,0 here; the real getPlace reads a Place stored in the
        // result Intent.
        final LatLng latLng = new LatLng(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0));
        return new Place() {
            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }

    public static class IntentBuilder {
        private final int mode;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public Intent build(Activity activity) {
            return new Intent("com.google.android.gms.location.places.ui.PICK_PLACE").putExtra("mode", mode);
        }
    }
}
