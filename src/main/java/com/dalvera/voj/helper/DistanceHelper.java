/*
 * Accumulates the distance of a trip from location fixes. add filters each fix by distance, speed
 * and accuracy, keeps accepted points in memory and in DBHelper_v2, and adds each step to a total
 * in whole metres. DistanceListener is told when the start point is set or moved, when a point is
 * added, and when drivingCheck finds too little movement over 30 minutes. beforeLocation is the
 * last accepted point, and every next fix is measured from it. init clears everything, and restart
 * rebuilds the list and the total from the stored points.
 */
package com.dalvera.voj.helper;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.dalvera.voj.api.GpsPatternAnalyzer;
import com.dalvera.voj.type.MyLocation;

import java.util.ArrayList;
import java.util.List;

public class DistanceHelper {

    private static String TAG = "vojChangmin";
    private static final int DRIVING_CHECK_TIME = 30 * 60 * 1000; // 30분
    private static final int DRIVING_CHECK_DISTANCE = 2000; // 2km
    private static final int MIN_DISTANCE = 100; //m
    private static final int MAX_DISTANCE = 1000; //m
    private static final int MAX_SPEED = 50; //50m/s
    private static final int SLOW_ACCURACY = 50;
    private static final float SLOW_SPEED = 2;// 2m/s

    private MyLocation beforeLocation;
    private List<MyLocation> locations;
    /**
     * The total in metres, summed from the rounded segment lengths between consecutive accepted
     * points.
     */
    private int totalDistance = 0;
    private DistanceListener distanceListener;
    private GpsPatternAnalyzer gpsPatternAnalyzer;
    private DBHelper_v2 dbHelper;

    /**
     * Wall-clock millis after which drivingCheck may run. It is set 30 minutes ahead at
     * construction and at init.
     */
    private long drivingCheckExpireTime;

    /**
     * Also deletes the stored points through dbHelper, and restarts the 30-minute timer so that no
     * drivingCheck runs in the first 30 minutes after init.
     */
    public void init() {
        beforeLocation = null;
        totalDistance = 0;
        locations.clear();
        dbHelper.removeLocations();
        gpsPatternAnalyzer.init();

        drivingCheckExpireTime = System.currentTimeMillis() + DRIVING_CHECK_TIME;
    }

    public void restart() {
        setLocations(dbHelper.getLocations());
    }

    public interface DistanceListener {
        void onStartLocationChanged(Location location);
        void onAddLocation(Location location, double totalDistance, double currentDistance);
        void onDrivingStopAlert();
    }

    public DistanceHelper(Context context, DistanceListener listener) {
        distanceListener = listener;
        locations = new ArrayList<>();
        gpsPatternAnalyzer = new GpsPatternAnalyzer();
        dbHelper = new DBHelper_v2(context);
        drivingCheckExpireTime = System.currentTimeMillis() + DRIVING_CHECK_TIME;
    }

    /**
     * Keeps the given list itself as the live list. It rebuilds the total by summing each
     * consecutive segment and leaves the last point as beforeLocation. An empty list gives a total
     * of 0 and a null beforeLocation, so the next add is treated as a start.
     */
    public void setLocations(List<MyLocation> locations) {
        this.locations.clear();
        this.locations = locations;
        totalDistance = 0;
        beforeLocation = null;
        for (MyLocation l : locations) {
            if (beforeLocation == null) {
                beforeLocation = l;
            } else {
                totalDistance += getDistance(beforeLocation, l);
                beforeLocation = l;
            }
        }
    }

    /**
     * Runs at most once every 30 minutes because the timer is reset before the checks. Each
     * backward walk stops at the first segment whose older end falls outside the window, so that
     * segment is not counted. Point times are the fixes' own times, so the windows end at the time
     * of the fix being added.
     */
    private void drivingCheck(long time) {
        if (drivingCheckExpireTime < System.currentTimeMillis()) {
            drivingCheckExpireTime = System.currentTimeMillis() + DRIVING_CHECK_TIME;

            // With fewer than two points neither loop runs, both sums stay 0, and the alert fires.
            int size = locations.size();

            float distance1Minute = 0;
            MyLocation startLocation = null;
            MyLocation lastLocation = null;
            // First check: more than 300 m in the minute before this fix (above 5 m/s on average)
            // ends the check without an alert.
            long oneMinuteAgoTime = time - (60 * 1000);
            for (int i = size - 1; i > 0; i--) {
                startLocation = locations.get(i);
                lastLocation = locations.get(i - 1);

                if (lastLocation.getTime() <= oneMinuteAgoTime) {
                    break;
                }
                distance1Minute += getDistance(startLocation, lastLocation);
            }
            if (distance1Minute > 300) {
                return;
            }


            float distance = 0;

            startLocation = null;
            lastLocation = null;

            // Second check: the alert follows only if the last 30 minutes cover 2000 m or less,
            // about 1.1 m/s on average.
            long halfTimeAgoTime = time - DRIVING_CHECK_TIME;
            for (int i = size - 1; i > 0; i--) {
                startLocation = locations.get(i);
                lastLocation = locations.get(i - 1);

                if (lastLocation.getTime() <= halfTimeAgoTime) {
                    break;
                }
                distance += getDistance(startLocation, lastLocation);
            }

            // Only raises the driving stop alert; does not affect the driving decision.
            if (distance > DRIVING_CHECK_DISTANCE) {
                return;
            }

            distanceListener.onDrivingStopAlert();
        }
    }

    public void add(Location location) {
        if (location != null) {
            // The first fix after init or after an empty reload is stored without filtering. It is
            // reported both as the start and as a zero-length step.
            if (beforeLocation == null) {
                addLocation(location);
                distanceListener.onStartLocationChanged(location);
                distanceListener.onAddLocation(location, 0, 0);
            } else {
                drivingCheck(location.getTime());

                double distance = getDistance(beforeLocation.getLatitude(), beforeLocation.getLongitude(), location.getLatitude(), location.getLongitude());
                // A fix under 100 m from beforeLocation is dropped without moving beforeLocation,
                // so slow progress still adds up from the last accepted point until it passes 100
                // m.
                if (distance >= MIN_DISTANCE) {
                    float speed = getSpeed(distance, beforeLocation.getTime(), location.getTime());
                    if (speed < MAX_SPEED) {
                        // Rejects slow, imprecise fixes. Example: 120 m over 60 s is 2 m/s, so the
                        // fix is dropped with accuracy of 50 m or worse and kept with 20 m. 120 m
                        // over 10 s is 12 m/s and passes whatever the accuracy.
                        if (!(speed <= SLOW_SPEED && location.getAccuracy() >= SLOW_ACCURACY )) {
                            // getDistance returns whole metres, so the compound assignment's
                            // narrowing back to int loses nothing.
                            totalDistance += distance;
                            addLocation(location);
                            distanceListener.onAddLocation(location, totalDistance, distance);
                        } else {
                            Log.d(TAG,"speed <= SLOW_SPEED && location.getAccuracy() >= SLOW_ACCURACY");
                        }
                    }
                }
            }
        }
        // This runs after every call while exactly two points are held, including calls with
        // rejected or null fixes, so the start point keeps being rechecked.
        if (locations.size() == 2) {
            checkStartLocation();
        }
    }

    private void addLocation(MyLocation location) {
        beforeLocation = location;
        locations.add(location);
        dbHelper.addLocation(location);
    }

    private void addLocation(Location location) {
        MyLocation l = new MyLocation();
        l.setLatitude(location.getLatitude());
        l.setLongitude(location.getLongitude());
        // The fix's own time, the clock that add compares the next fix's time with.
        l.setTime(location.getTime());
        addLocation(l);
    }

    /**
     * Stores a point without the distance, speed and accuracy filters, without adding to the total
     * and without notifying the listener. It still becomes beforeLocation.
     */
    public void addLocation2(Location location) {
        Log.d(TAG,"DistanceHelper addLocation() : 200");
        MyLocation l = new MyLocation();
        l.setLatitude(location.getLatitude());
        l.setLongitude(location.getLongitude());
        l.setTime(location.getTime());
        addLocation(l);
    }

    /**
     * If the first segment is faster than 50 m/s, the first point is treated as a bad start. The
     * second point becomes the reported start, the first segment is subtracted from the total, and
     * the stored list is rewritten without the first point. The new start Location carries only
     * coordinates.
     */
    private void checkStartLocation() {
        double distance = getDistance(locations.get(0), locations.get(1));
        float speed = getSpeed(distance, locations.get(0).getTime(), locations.get(1).getTime());
        if (speed > MAX_SPEED) {
            Location location = new Location("default");
            location.setLatitude(locations.get(1).getLatitude());
            location.setLongitude(locations.get(1).getLongitude());
            distanceListener.onStartLocationChanged(location);

            totalDistance = totalDistance - getDistance(locations.get(0), locations.get(1));
            locations.remove(0);
            dbHelper.setLocations(locations);
        }
    }

    private float getSpeed(double distance, long before, long current) {
        // The interval is truncated to whole seconds, so 1500 ms counts as 1 s. Anything under a
        // second gives 0, and dividing a positive float distance by 0 yields Infinity. Infinity
        // fails the speed < MAX_SPEED test in add and passes the speed > MAX_SPEED test in
        // checkStartLocation.
        int interval = (int) ((current - before) / 1000);
        return (float) distance / interval;
    }

    public int getTotalDistance() {
        return totalDistance;
    }

    public double getTotalDistanceKM() {
        return totalDistance / 1000.0;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<MyLocation> getLocations() {
        return locations;
    }

    /**
     * Uses the spherical law of cosines. The central angle in degrees is multiplied by 60 nautical
     * miles per degree, then by 1.1515 statute miles per nautical mile, then by 1609.344 m per
     * mile. One degree of latitude comes to about 111191 m.
     */
    public int getDistance(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        dist = dist * 1609.344;
        // For identical or nearly identical points, rounding can push the cosine just above 1.
        // acos then returns NaN, which is reported as 0 m.
        if (Double.isNaN(dist)) {
            return 0;
        }
        return (int) Math.round(dist);
    }

    public int getDistance(MyLocation lo1, MyLocation lo2) {
        if (lo1 != null && lo2 != null) {
            return getDistance(lo1.getLatitude(), lo1.getLongitude(), lo2.getLatitude(), lo2.getLongitude());
        } else {
            return 0;
        }
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    // This function converts radians to decimal degrees
    private double rad2deg(double rad) {
        return (rad * 180 / Math.PI);
    }
}
