/*
 * Keeps one guide-shown flag in its own SharedPreferences file, separate from RegisterPreference's
 * file, so RegisterPreference.clear leaves it untouched. isGuideShown returns false until
 * putGuideShown stores a value, and clear erases it again.
 */
package com.dalvera.voj.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class RegisterPreferenceNoAccount {
    private static final String CLASS_NAME = RegisterPreferenceNoAccount.class.getName();

    private static final String KEY_GUIDE_SHOWN = "guide_shown";

    public static boolean clear(Context context) {
        SharedPreferences pref = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        return editor.commit();
    }

    /**
     * Commits synchronously and returns whether the write succeeded.
     */
    public static boolean putGuideShown(Context context, boolean guideShown) {
        SharedPreferences pref = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_GUIDE_SHOWN, guideShown);
        return editor.commit();
    }

    public static boolean isGuideShown(Context context) {
        SharedPreferences pref = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_GUIDE_SHOWN, false);
    }
}
