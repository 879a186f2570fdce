// Stand-in for Google Maps (play-services-maps, which needs Google Play services): map-ready listener.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
