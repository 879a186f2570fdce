// Stand-in for fused location (play-services-location, which needs Google Play services): the
// update rate asked for. The stand-in always uses GPS and asks LocationManager for the interval.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;

    public void setPriority(int priority) {
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setFastestInterval(long fastestInterval) {
    }

    long getInterval() {
        return interval;
    }
}
