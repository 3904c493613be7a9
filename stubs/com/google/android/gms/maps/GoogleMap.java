// Stand-in for Google Maps' GoogleMap: draws nothing, keeps the camera position and, like the real
// map, tells the idle listener on the main thread once each camera move has ended.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(2).build();
    private OnCameraIdleListener onCameraIdleListener;
    private boolean myLocationEnabled;

    GoogleMap() {
    }

    /**
     * A bounds move never throws here, unlike the real map before its layout.
     */
    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
            }
        });
    }

    /** With nothing drawn, an animated move ends at once, as a plain move does. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    /**
     * No permission check here; the real call throws SecurityException without location
     * permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }
}
