/*
 * Stand-in for Google Analytics v2's Tracker: sends nothing, only logs each hit under its tag.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

/**
 * Unlike the library's Tracker, which delivers hits, each method only writes one debug log line.
 */
public class Tracker {
    public static final String TAG = "GAStandIn";

    public void send(String hitType, Map<String, String> params) {
        Log.d(TAG, "send " + hitType + " " + params);
    }

    public void sendView(String appScreen) {
        Log.d(TAG, "view " + appScreen);
    }

    public void sendEvent(String category, String action, String label, Long value) {
        Log.d(TAG, "event " + category + " " + action + " " + label + " " + value);
    }

    public void sendTiming(String category, long intervalInMilliseconds, String name, String label) {
        Log.d(TAG, "timing " + category + " " + intervalInMilliseconds + " " + name + " " + label);
    }
}
