// Stand-in for Google Maps (play-services-maps, which needs Google Play services): draws nothing,
// keeps the map type, my-location layer, markers and camera the code gives it; moving the camera
// calls the camera change listener.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private int mapType;
    private boolean myLocationEnabled;
    private OnCameraChangeListener onCameraChangeListener;
    private CameraPosition cameraPosition;
    private final List<MarkerOptions> markers = new ArrayList<>();

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void clear() {
        markers.clear();
    }

    /**
     * Keeps the options and returns nothing, whereas the library's addMarker returns a Marker.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(cameraPosition);
        }
    }

    /**
     * Null until moveCamera is first called, whereas the library's map always has a camera
     * position.
     */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
