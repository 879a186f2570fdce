/*
 * Handles system broadcasts by starting DrivingLogService_v2 if it is not already running.
 * Whatever action arrives, onReceive ends in checkStartService. Only the boot-completed action
 * does extra work: it first records a debug entry through DebugLogHelper with a new DBHelper_v2.
 * The package-added, package-replaced and power branches are empty, so those actions only trigger
 * the service check.
 */
package com.dalvera.voj.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.dalvera.voj.helper.DBHelper_v2;
import com.dalvera.voj.helper.DebugLogHelper;

public class DrivingLogReceiver extends BroadcastReceiver {

    private static final String TAG = "vojChangmin";

    @Override
    public void onReceive( final Context context, Intent intent) {

        Log.d(TAG, "DrivingLogReceiver onReceive()");

        // 부팅 했을 때
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // A new DBHelper_v2 is built on every boot broadcast and passed straight to
            // DebugLogHelper.bootComplete.
            DebugLogHelper.bootComplete(new DBHelper_v2(context));
        }else if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()) || Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())){

        }else if(Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())){

        }

        // Runs for every received action, including those that match no branch above.
        checkStartService(context);
    }

    private void checkStartService(Context context){
        Log.d(TAG, "checkStartService");
        // The start is skipped when DrivingLogService_v2.isServiceRunning reports true, so a
        // second start call is never made for a running service. On O and later,
        // startForegroundService is needed when the app is in the background.
        if(!DrivingLogService_v2.isServiceRunning(context)){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                Log.d(TAG, "checkStartService startForegroundService");
                context.startForegroundService(new Intent(context, DrivingLogService_v2.class));
            }else{
                Log.d(TAG, "checkStartService startService");
                context.startService(new Intent(context, DrivingLogService_v2.class));
            }
        }
    }
}
