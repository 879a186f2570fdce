/*
 * Stores three settings in a private SharedPreferences file: an auto-drive enabled flag, which
 * defaults to false, and a perception time and perception speed, which both default to 10. Each
 * put writes synchronously through commit and returns whether it succeeded. Each getter returns
 * the default until its key has been written.
 */
package com.dalvera.voj.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class CartaxPowerManager {

    /**
     * The file is named after the fully qualified class name, so moving the class switches to a
     * new, empty file and every getter returns its default.
     */
    private static final String CLASS_NAME = CartaxPowerManager.class.getName();
    private static final String KEY_POWER_PERCEPTION_TIME = "power_perception_time";
    private static final String KEY_POWER_PERCEPTION_SPEED = "power_perception_speed";
    private static final String KEY_POWER_ENABLED = "power_enabled";

    /*
     *  저장
     */
    public static boolean putAutoDriveEnabled(Context context, boolean isEnabled) {

        SharedPreferences sp = context.getSharedPreferences(CLASS_NAME,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();

        editor.putBoolean(KEY_POWER_ENABLED, isEnabled);

        return editor.commit();
    }

    /*
     * 조회
     */
    public static boolean isAutoDriveEnabled(Context context) {

        SharedPreferences sp = context.getSharedPreferences(CLASS_NAME,
                Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_POWER_ENABLED, false);
    }

    /*
     *  저장
     */
    public static boolean putPowerPerceptionTime(Context context, int time) {

        SharedPreferences sp = context.getSharedPreferences(CLASS_NAME,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();

        editor.putInt(KEY_POWER_PERCEPTION_TIME, time);

        return editor.commit();
    }

    /*
     * 조회
     */
    public static int getPowerPerceptionTime(Context context) {

        SharedPreferences sp = context.getSharedPreferences(CLASS_NAME,
                Context.MODE_PRIVATE);
        // Returns 10 until putPowerPerceptionTime stores a value; nothing here defines a unit for
        // it.
        return sp.getInt(KEY_POWER_PERCEPTION_TIME, 10);
    }

    /*
     *  저장
     */
    public static boolean putPowerPerceptionSpeed(Context context, int speed) {

        SharedPreferences sp = context.getSharedPreferences(CLASS_NAME,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();

        editor.putInt(KEY_POWER_PERCEPTION_SPEED, speed);

        return editor.commit();
    }

    /*
     * 조회
     */
    public static int getPowerPerceptionSpeed(Context context) {
        SharedPreferences sp = context.getSharedPreferences(CLASS_NAME,
                Context.MODE_PRIVATE);
        // Returns 10 until putPowerPerceptionSpeed stores a value.
        return sp.getInt(KEY_POWER_PERCEPTION_SPEED, 10);
    }
}
