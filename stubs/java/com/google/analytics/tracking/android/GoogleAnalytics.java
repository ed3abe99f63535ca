/*
 * Stand-in for Google Analytics v2's GoogleAnalytics: hands out trackers that send nothing.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
    private static final GoogleAnalytics sInstance = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return sInstance;
    }

    /**
     * Ignored here; the real one turns on debug logging.
     */
    public void setDebug(boolean debug) {
    }

    public Tracker getTracker(String trackingId) {
        return new Tracker();
    }
}
