// Stand-in for Google Maps' UiSettings: there are no controls to draw, the setting is kept.
package com.google.android.gms.maps;

/**
 * Only the zoom-controls setting exists here; the real class has many more.
 */
public final class UiSettings {
    private boolean zoomControlsEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
