package com.dalvera.voj.type;

import java.io.Serializable;

/**
 * One GPS point; time is epoch milliseconds. Serializable because OperatingJournal holds a list
 * of them.
 */
public class MyLocation implements Serializable {
    private static final long serialVersionUID = 1L;

    private double latitude;
    private double longitude;
    private long time;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
