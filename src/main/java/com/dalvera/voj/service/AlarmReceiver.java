/*
 * Starts DrivingLogService_v2 each time a broadcast arrives, choosing the start call by Android
 * version and never checking whether the service is already running.
 */
package com.dalvera.voj.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "vojChangmin";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "AlarmReceiver onReceive()");

        // From Android 8.0 (O) an app in the background must use startForegroundService, and the
        // started service must then call startForeground quickly. Older versions accept a plain
        // startService.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Log.d(TAG, "AlarmReceiver startForegroundService");
            context.startForegroundService(new Intent(context, DrivingLogService_v2.class));
        }else{
            Log.d(TAG, "AlarmReceiver startService");
            context.startService(new Intent(context, DrivingLogService_v2.class));
        }
    }
}
