/*
 * Writes driving and service lifecycle events into the debug log table through
 * DBHelper_v2.addDebugLog, each as an event name plus a text of key and value pairs. Every writer
 * catches any exception and only prints its trace, so a logging failure never reaches the caller.
 * The static eventTime is shared between the writers and isDrivingEventTime: the start, stop and
 * restart writers zero it, and isDrivingEventTime uses it to let a periodic driving record through
 * at most once per configured interval.
 */
package com.dalvera.voj.helper;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.dalvera.voj.manager.SettingManager;
import com.dalvera.voj.preference.RegisterPreference_v2;

public class DebugLogHelper {
    /**
     * Wall-clock millis of the last time isDrivingEventTime passed, or 0 after a start, stop or
     * restart. It is static, so every caller in the process shares one throttle.
     */
    private static long eventTime=0;
    public static void drivingStart(DBHelper_v2 dbHelper, int totalDistance, String message, long drivingSeq, boolean NetProvider, boolean gpsProvider, boolean autoDrive) {
        try {
            // Zeroing it lets the next isDrivingEventTime call pass at once.
            eventTime=0;
            String event = "driving_start";
            // Example: seq 7, 1200 m, both providers on and auto off give "os:Android drivingSeq:7
            // total_distance:1200 NetProvider : true gpsProvider : true , autoDrive : false". A
            // non-empty message is appended after a comma.
            String data = "os:Android drivingSeq:"+ drivingSeq +" total_distance:"+ totalDistance+" NetProvider : "+NetProvider+" gpsProvider : "+gpsProvider +" , autoDrive : "+autoDrive;
            if (!TextUtils.isEmpty(message)) {
                data += ", message:"+message;
            }
            dbHelper.addDebugLog(event, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void drivingStop(DBHelper_v2 dbHelper, double totalDistance, String message, long drivingSeq) {
        try {
            eventTime=0;
            String event = "driving_stop";
            String data = "os:Android drivingSeq:"+ drivingSeq +" total_distance:"+ totalDistance;

            if (!TextUtils.isEmpty(message)) {
                data += ", message:"+message;
            }
            dbHelper.addDebugLog(event, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void drivingRestart(DBHelper_v2 dbHelper, double selectedDistance, long drivingSeq) {
        try {
            eventTime=0;
            String event = "driving_restart";
            // String.format without a Locale uses the default locale, so on some devices the
            // two-decimal distance uses a comma as its separator.
            String data = "os:Android drivingSeq:"+ drivingSeq +" distance:"+ String.format("%.2f", selectedDistance);
            dbHelper.addDebugLog(event, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true and stamps eventTime with the current time when more than the interval has
     * passed since the last pass. Otherwise it returns false and leaves the stamp unchanged.
     */
    public static boolean isDrivingEventTime(Context context) {
        boolean result = false;
        long minTerm = 5; //s
        try {
            // The interval is in seconds. If reading the settings throws, the 5 s default stays.
            minTerm = SettingManager.getDebuglogInterval(RegisterPreference_v2.getSettings(context));
        } catch (Exception e) {

        }
        Log.e("kim", "인터벌 : " + minTerm);
        // Example: with a 5 s interval and the last pass at 100000 ms, a call at 104000 tests
        // 100000 < 99000 and fails. A call at 105500 tests 100000 < 100500 and passes.
        if (eventTime < System.currentTimeMillis() - (minTerm * 1000)) {
            eventTime = System.currentTimeMillis();
            result = true;
        }
        return result;

    }

    public static void driving(DBHelper_v2 dbHelper, Location location, String detailTime) {
        try {
            String event = "driving";
            // A null location throws inside the try and is only printed, so nothing is written.
            String data = "latitude : " + location.getLatitude() + " longitude : " + location.getLongitude() + " accuracy : " + location.getAccuracy() + " time : " + detailTime + ",";
            
            dbHelper.addDebugLog(event, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void bootComplete(DBHelper_v2 dbHelper) {
        try {
            String event = "boot_complete";
            String data = "os:Android";
            dbHelper.addDebugLog(event, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void serviceStart(DBHelper_v2 dbHelper) {
        try {
            String event = "service_start";
            String data = "os:Android";
            dbHelper.addDebugLog(event, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void serviceDestroy(DBHelper_v2 dbHelper) {
        try {
            String event = "service_destroy";
            String data = "os:Android";
            dbHelper.addDebugLog(event, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void googleConnectionFailed(DBHelper_v2 dbHelper, String errorMessage, int errorCode) {
        try {
            String event = "googleConnectionFailed";
            String data = "os:Android errorMessage :"+errorMessage+" errorCode : "+errorCode;
            dbHelper.addDebugLog(event, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
