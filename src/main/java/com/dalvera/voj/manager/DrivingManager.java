/*
 * Holds one trip's values in static fields shared by every caller. setStartValue records the start
 * distance and purpose, setStopValue records the stop distance and may replace the purpose, and
 * the two has flags report which of them has been given. init clears the trip state but leaves
 * totalDistance as last set, so a caller that relies on it must set it again.
 */
package com.dalvera.voj.manager;

public class DrivingManager {

    private static int startDistance = 0;
    private static int stopDistance = 0;
    private static double totalDistance = 0;
    /**
     * Kept apart from totalDistance; only setDistance and init change it.
     */
    private static double distance = 0;
    private static long startTime = 0;
    private static String purpose = null;
    private static boolean hasStartValue = false;
    private static boolean hasStopValue = false;

    /**
     * Seeds totalDistance with the start value, so it reads the start distance until
     * setTotalDistance overwrites it.
     */
    public static void setStartValue(int _distance, String _purpose) {
        hasStartValue = true;
        startDistance = _distance;
        totalDistance = _distance;
        purpose = _purpose;
    }

    public static void setStopValue(int _distance, String _purpose) {
        hasStopValue = true;
        stopDistance = _distance;
        purpose = _purpose;
    }

    public static void init() {
        startDistance = 0;
        stopDistance = 0;
        startTime = 0;
        distance = 0;
        purpose = null;
        hasStartValue = false;
        hasStopValue = false;
    }

    public static int getStartDistance() {
        return startDistance;
    }

    public static int getStopDistance() {
        return stopDistance;
    }

    public static void setTotalDistance(double _distance) {
        totalDistance = _distance;
    }

    public static String getPurpose() {
        return purpose;
    }

    public static double getTotalDistance() {
        return totalDistance;
    }

    public static boolean hasStartValue() { return hasStartValue; }
    public static boolean hasStopValue() { return hasStopValue; }

    public static long getStartTime() {
        return startTime;
    }

    public static void setStartTime(long startTime) {
        DrivingManager.startTime = startTime;
    }

    public static double getDistance() {
        return distance;
    }

    public static void setDistance(double _distance) { distance = _distance; }
}
