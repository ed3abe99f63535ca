/*
 * Stand-in for Google Analytics v2's EasyTracker: sends nothing, only logs what it is given.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {
    private static final EasyTracker sInstance = new EasyTracker();

    public static EasyTracker getInstance() {
        return sInstance;
    }

    /**
     * Ignores the context, unlike the real EasyTracker, which reads its settings through it.
     */
    public void setContext(Context context) {
    }

    public void activityStart(Activity activity) {
        Log.d(Tracker.TAG, "activityStart " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        Log.d(Tracker.TAG, "activityStop " + activity.getClass().getSimpleName());
    }
}
