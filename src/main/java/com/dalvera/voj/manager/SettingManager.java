/*
 * Reads named values from a list of Setting entries and turns some of them into numbers. Each
 * getter looks up its fixed key through get.
 */
package com.dalvera.voj.manager;

import com.dalvera.voj.type.Setting;

import java.util.List;

public class SettingManager {

    private static final String KEY_UPDATE_URL = "updateUrl";
    private static final String KEY_UPDATE_MESSAGE = "updateMessage";
    private static final String KEY_UPDATE_VERSION = "updateVersion";
    private static final String KEY_LOOSE_UPDATE_VERSION = "looseUpdateVersion";
    private static final String KEY_DEBUGLOG_INTERVAL = "debugLogInterval";
    private static final String KEY_LOCATION_ACCURACY = "locationAccuracy";

    public static String get(List<Setting> list, String name) {
        String value = "";
        // The loop does not stop at the first match, so with duplicate names the last value wins;
        // with no match the result is "".
        for(Setting setting : list) {
            if(name.equals(setting.getName())) {
                value = setting.getValue();
            }
        }
        return value;
    }

    static String getUpdateUrl(List<Setting> list) {
        return get(list, KEY_UPDATE_URL);
    }

    static int getUpdateVersion(List<Setting> list) {
        // Throws NumberFormatException when the value is missing or not an integer; the other
        // numeric getters behave the same way.
        return Integer.parseInt(get(list, KEY_UPDATE_VERSION));
    }

    static int getLooseUpdateVersion(List<Setting> list) {
        return Integer.parseInt(get(list, KEY_LOOSE_UPDATE_VERSION));
    }

    static String getUpdateMessage(List<Setting> list) {
        return get(list, KEY_UPDATE_MESSAGE);
    }

    public static int getDebuglogInterval(List<Setting> list) {
        return Integer.parseInt(get(list, KEY_DEBUGLOG_INTERVAL));
    }

    public static float getLocationAccuracy(List<Setting> list) {
        return Float.parseFloat(get(list, KEY_LOCATION_ACCURACY));
    }
}
