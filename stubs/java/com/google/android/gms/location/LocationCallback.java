// Stand-in for fused location (play-services-location, which needs Google Play services): the
// receiver of location updates.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult locationResult) {
    }
}
