/*
 * Keeps at most one wake lock, in a static field. acquireCpuWakeLock creates and acquires a lock
 * only when none is held. releaseCpuLock releases it and clears the field, so the next acquire
 * builds a fresh one.
 */
package com.dalvera.voj.api;

import android.content.Context;
import android.os.PowerManager;

/**
 * 푸시가 오면 꺼진 화면을 켠다. 잠금을 바로 풀어도 ON_AFTER_RELEASE 로 화면은 잠시 켜져 있다.
 */
public class PushWakeLock {

    private static PowerManager.WakeLock cpuWakeLock;

    public static boolean screenOn(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    @SuppressWarnings("deprecation")
    public static void acquireCpuWakeLock(Context context) {
        if (cpuWakeLock != null) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time instead of only keeping an
        // already lit screen on.
        cpuWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "voj:push");
        cpuWakeLock.acquire();
    }

    public static void releaseCpuLock() {
        if (cpuWakeLock != null) {
            cpuWakeLock.release();
            cpuWakeLock = null;
        }
    }
}
