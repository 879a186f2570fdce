/*
 * Sends Google Analytics screen views and events through trackers that are built lazily, one per
 * TrackerName, and cached in a static map. Every send in this class uses APP_TRACKER and appends
 * "-V2" to the screen name or event category. The int overloads first resolve string resources
 * through the Context.
 */
package com.dalvera.voj.manager;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class GoogleAnalyticsManager_v2 {

    private static final String PROPERTY_ID = "UA-00000000-0";

    public static int GENERAL_TRACKER = 0;

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    private static HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    /**
     * Synchronized so that two threads asking for a missing tracker at the same time build only
     * one; later calls return the cached instance. Each new tracker has advertising id collection
     * turned on.
     */
    synchronized private static Tracker getTracker(Context context, TrackerName trackerId) {
        if(!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            analytics.getLogger().setLogLevel(0);
            Tracker tracker = analytics.newTracker(PROPERTY_ID);
            tracker.enableAdvertisingIdCollection(true);
            mTrackers.put(trackerId, tracker);
        }
        return mTrackers.get(trackerId);
    }

    public static void sendScreen(Context context, int screenId) {
        sendScreen(context, context.getString(screenId));
    }

    public static void sendScreen(Context context, String screenName) {
        Tracker t = getTracker(context, TrackerName.APP_TRACKER);
        t.setScreenName(screenName + "-V2");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    public static void sendAction(Context context, int categoryId, int actionId) {
        sendAction(context, context.getString(categoryId), context.getString(actionId));
    }

    public static void sendAction(Context context, String category, String action) {
        Tracker t = getTracker(context, TrackerName.APP_TRACKER);
        // The label is always the string "0"; only the category and the action vary.
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category + "-V2")
                .setAction(action)
                .setLabel("0")
                .build());
    }
}
