/*
 * Stores app flags, the last notification reset time and a JSON-encoded Profile in one private
 * SharedPreferences file named after this class. Each put method writes one key and commits
 * synchronously, returning whether the write succeeded; each is/get method reads one key with a
 * fixed default. Notification enable, drive-end popup and save map point default to true and the
 * other flags to false, and clear removes all keys so each returns to its default.
 */
package com.dalvera.voj.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dalvera.voj.type.Profile;

public class RegisterPreference {
    /**
     * The file name is the class's fully qualified name, so renaming or moving the class points
     * readers at a new, empty file.
     */
    private static final String CLASS_NAME = RegisterPreference.class.getName();

    private static final String KEY_OLD_VERSION = "old_version";
    private static final String KEY_DRIVINGSTATE = "driving_state";
    private static final String KEY_NOTIFICATION_ENABLE = "notification_enable";
    private static final String KEY_DRIVE_END_POPUP_ENABLE = "drive_end_popup";
    private static final String KEY_NOTIFICATION_TIME = "notification_time";
    private static final String KEY_SCREEN_ON = "screen_on";
    private static final String KEY_SAVE_MAP_POINT = "save_map_point";
    private static final String KEY_PROFILE = "profile";
    private static final String KEY_LOCATION_SERVICE_AGREEMENT = "location_service_agreement";

    /**
     * Wipes every key in this file, including the profile and the location agreement, but not the
     * AppSetting or RegisterPreferenceNoAccount files, which use their own names.
     */
    public static boolean clear(Context context) {
        SharedPreferences pref = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        return editor.commit();
    }

    public static boolean putOldVersion(Context context, boolean oldVersion) {
        SharedPreferences pref = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_OLD_VERSION, oldVersion);
        return editor.commit();
    }

    public static boolean isOldVersion(Context context) {
        SharedPreferences pref = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_OLD_VERSION, false);
    }

    public static boolean putDrivingState(Context context, boolean drivingState) {
        SharedPreferences pref = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_DRIVINGSTATE, drivingState);
        return editor.commit();
    }

    public static boolean isDrivingState(Context context) {
        SharedPreferences pref = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_DRIVINGSTATE, false);
    }

    public static boolean putNotificationEnable(Context context, boolean notificationEnable) {
        SharedPreferences pref = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_NOTIFICATION_ENABLE, notificationEnable);
        return editor.commit();
    }

    /**
     * Defaults to true, so notifications count as enabled until false is stored.
     */
    public static boolean isNotificationEnable(Context context) {
        SharedPreferences pref = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_NOTIFICATION_ENABLE, true);
    }

    public static boolean putDriveEndPopupEnable(Context context, boolean driveEndPopupEnable) {
        SharedPreferences pref = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_DRIVE_END_POPUP_ENABLE, driveEndPopupEnable);
        return editor.commit();
    }

    public static boolean isDriveEndPopupEnable(Context context) {
        SharedPreferences pref = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_DRIVE_END_POPUP_ENABLE, true);
    }

    public static boolean putScreenOn(Context context, boolean screenOn) {
        SharedPreferences pref = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_SCREEN_ON, screenOn);
        return editor.commit();
    }

    public static boolean isScreenOn(Context context) {
        SharedPreferences pref = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_SCREEN_ON, false);
    }

    public static boolean putSaveMapPoint(Context context, boolean saveMapPoint) {
        SharedPreferences pref = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_SAVE_MAP_POINT, saveMapPoint);
        return editor.commit();
    }

    public static boolean isSaveMapPoint(Context context) {
        SharedPreferences pref = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_SAVE_MAP_POINT, true);
    }

    /**
     * Gson turns the whole Profile into one JSON string under the profile key, overwriting any
     * earlier one.
     */
    public static boolean putProfile(Context context, Profile profile) {
        String json = new Gson().toJson(profile);

        SharedPreferences pref = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_PROFILE, json);
        return editor.commit();
    }

    /**
     * Returns null when no profile was stored or the stored string is empty; otherwise a new
     * Profile is built from the JSON on each call, so changes to the returned object are not saved
     * until putProfile is called.
     */
    public static Profile getProfile(Context context) {
        Gson gson = new Gson();
        SharedPreferences pref = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        final String json = pref.getString(KEY_PROFILE, null);

        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return gson.fromJson(json, Profile.class);
    }

    public static boolean putLocationServiceAgreement(Context context, boolean agreement) {
        SharedPreferences pref = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_LOCATION_SERVICE_AGREEMENT, agreement);
        return editor.commit();
    }

    /**
     * Defaults to false, so agreement must be stored explicitly before this reports true.
     */
    public static boolean isLocationServiceAgreement(Context context) {
        SharedPreferences pref = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_LOCATION_SERVICE_AGREEMENT, false);
    }

    /**
     * Acts as an hourly gate: returns true at most once per hour and records the moment it did.
     */
    public static boolean notificationResetTimeExpired(Context context) {
        SharedPreferences pref = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        // A missing key reads as 0, so the first call after install or clear passes the check.
        long notificationTime = pref.getLong(KEY_NOTIFICATION_TIME, 0L);
        long currentTime = System.currentTimeMillis();

        // The window is 3,600,000 ms and the test is strict: with a stored time of 1,000,000, a
        // call at 4,600,000 returns false, while one at 4,600,001 returns true and stores
        // 4,600,001. If the clock moves back, calls keep returning false until it passes the
        // stored time plus an hour.
        if (currentTime > (notificationTime + (1000L * 60L * 60L))) {
            final SharedPreferences.Editor editor = pref.edit();
            editor.putLong(KEY_NOTIFICATION_TIME, currentTime);
            // The commit result is ignored, so the method still returns true if saving the new
            // time fails, and the next call may pass again.
            editor.commit();

            return true;
        }
        return false;
    }
}
