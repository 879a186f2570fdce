// Stand-in for Google Analytics v4 (play-services-analytics, not served here): its trackers take
// the app's hits and drop them.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static final GoogleAnalytics instance = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return instance;
    }

    public Logger getLogger() {
        return new Logger();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    public static class Logger {
        public void setLogLevel(int level) {
        }
    }
}
