/*
 * Saves a list of Setting name/value pairs as one Gson JSON string in a private SharedPreferences
 * file and looks values up by name. Every get call re-reads and re-parses the whole list and scans
 * it in order, so each of the four named accessors pays that cost. The two version accessors also
 * convert the text to int.
 */
package com.dalvera.voj.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvera.voj.type.Setting;

import java.util.ArrayList;
import java.util.List;

public class AppSetting {
    /**
     * Name of the preference file; renaming the class or moving it to another package leaves
     * earlier settings behind in the old file.
     */
    private static final String CLASS_NAME = AppSetting.class.getName();

    private static final String KEY_SETTINGS = "settings";

    private static final String NAME_UPDATE_VERSION = "updateVersion";
    private static final String NAME_LOOSE_UPDATE_VERSION = "looseUpdateVersion";
    private static final String NAME_UPDATE_URL = "updateUrl";
    private static final String NAME_UPDATE_MESSAGE = "updateMessage";

    public static boolean clear(Context context) {
        SharedPreferences pref = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        return editor.commit();
    }

    /**
     * Replaces the whole stored list with its JSON form; commit writes synchronously and its
     * result is returned.
     */
    public static boolean putSettings(Context context, List<Setting> settings) {
        String json = new Gson().toJson(settings);

        SharedPreferences pref = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_SETTINGS, json);
        return editor.commit();
    }

    private static List<Setting> getSettings(Context context) {
        Gson gson = new Gson();
        SharedPreferences pref = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        final String json = pref.getString(KEY_SETTINGS, null);

        // Nothing stored, or an empty string, yields null, which get treats as having no settings.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return gson.fromJson(json, new TypeToken<ArrayList<Setting>>() {
        }.getType());
    }

    public static String get(Context context, String settingName) {
        List<Setting> settings = getSettings(context);
        if (settings != null) {
            for (Setting setting : settings) {
                // settingName is the receiver, so a null name throws; when names repeat, the first
                // entry in list order wins.
                if (settingName.equals(setting.getName())) {
                    return setting.getValue();
                }
            }
        }
        // A missing list or an absent name gives an empty string.
        return "";
    }

    public static int getUpdateVersion(Context context) {
        String value = get(context, NAME_UPDATE_VERSION);
        // Empty or missing values give 0; a value such as "12" gives 12, while non-numeric text
        // makes Integer.parseInt throw NumberFormatException.
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        return Integer.parseInt(value);
    }

    public static int getLooseUpdateVersion(Context context) {
        String value = get(context, NAME_LOOSE_UPDATE_VERSION);
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        return Integer.parseInt(value);
    }

    public static String getUpdateUrl(Context context) {
        return get(context, NAME_UPDATE_URL);
    }

    public static String getUpdateMessage(Context context) {
        return get(context, NAME_UPDATE_MESSAGE);
    }
}
