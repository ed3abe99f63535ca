/*
 * Wraps Google Analytics reporting in static helpers. Screens, events, timings and raw hits are
 * sent only on userdebug builds that have ro.debuggable set to 1 and the monkey flag off. Each
 * send method checks that same gate, logs what it sends, and then uses one tracker for the whole
 * process, created on first use by getInstanceTracker. The init and activityStart/activityStop
 * methods forward to EasyTracker under the same gate, while isAsusAnalyticsEnable reads a separate
 * settings switch that the send methods never consult.
 */
package com.teltario.translator.main;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;

import com.teltario.analytics.AnalyticsSettings;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.HashMap;

public class AsusTracker {
    private static final String TAG = "AsusTracker.java";
    private static final String TRACKER_ID = "UA-00000000-0";

    private static Tracker sGaTracker = null;

    /**
     * Read once at class load from system properties, so the gate cannot change for the life of
     * the process.
     */
    public static final boolean isMonkey = SystemProperties.getBoolean(
            "debug.monkey", false);
    public static final boolean isDedug = SystemProperties.getInt("ro.debuggable", 0) == 1;
    /**
     * Build.TYPE must equal userdebug exactly, so user and eng builds both fail the gate.
     */
    private static final boolean isUserDebug = Build.TYPE.equals("userdebug");

    /**
     * Gives EasyTracker a context and turns on the analytics library's debug mode; outside the
     * gate it does nothing.
     */
    public static void init(Context context) {
        if (!isMonkey && isDedug && isUserDebug) {
            EasyTracker.getInstance().setContext(context);
            if (!isMonkey && isDedug) {
                GoogleAnalytics.getInstance(context).setDebug(true);
            }
        }
    }

    public static void activityStart(Activity activity) {
        if(!isMonkey && isDedug && isUserDebug) {
          EasyTracker.getInstance().activityStart(activity);
        }
    }

    public static void activityStop(Activity activity) {
        if (!isMonkey && isDedug && isUserDebug) {
            EasyTracker.getInstance().activityStop(activity);
        }
    }

    /**
     * hitParameters must be non-null once the gate passes, because it is read for the log line
     * before the hit is sent; the logged value is the map entry keyed by hitType.
     */
    public static void send(Context context, String hitType, HashMap<String, String> hitParameters) {
        if(!isMonkey && isDedug && isUserDebug) {
            if (isDedug) {
                Log.d(TAG, "send : " + hitParameters.get(hitType));
            }
            Tracker tracker = getInstanceTracker(context);
            tracker.send(hitType, hitParameters);
        }
    }

    public static void sendViews(Context context, String ViewName) {
        if(!isMonkey && isDedug && isUserDebug) {
            if (isDedug) {
                Log.d(TAG, "sendViews : " + ViewName);
            }
            Tracker tracker = getInstanceTracker(context);
            tracker.sendView(ViewName);
        }
    }

    public static void sendEvents(Context context, String category, String action, String label, Long value) {
        if(!isMonkey && isDedug && isUserDebug) {
            if (isDedug) {
                Log.d(TAG, "sendEvents : ( "+ category +", " + action +
                        " , " + label + ", " + value + ")");
            }
            Tracker tracker = getInstanceTracker(context);
            tracker.sendEvent(category, action, label, value);
        }
    }

    public static void sendTiming(Context context, String category, long intervalInMilliseconds, String name, String label) {
        if(!isMonkey && isDedug && isUserDebug) {
            if (isDedug) {
                Log.d(TAG, "sendTiming : ( "+ category +", " + intervalInMilliseconds +
                        " , " + name + ", " + label);
            }
            Tracker tracker = getInstanceTracker(context);
            tracker.sendTiming(category,intervalInMilliseconds,name,label);
        }
    }

    /**
     * Get the Google tracker.
     * @return return the google analytics tracker for the logging
     */
    public static Tracker getInstanceTracker(Context context){
        // The tracker is created once and cached in sGaTracker. init runs first so that
        // EasyTracker has a context, but init is gated while this creation is not.
        if(sGaTracker == null){
            init(context);
            sGaTracker = GoogleAnalytics.getInstance(context).getTracker(TRACKER_ID);
        }
        return sGaTracker;
    }

    @SuppressWarnings("static-access")
    public static boolean isAsusAnalyticsEnable(Context context) {
        if(!isMonkey && isDedug) {
          Log.d(TAG,"isAsusAnalyticsEnable" + AnalyticsSettings.getEnableAsusAnalytics(context));
        }
        return AnalyticsSettings.getEnableAsusAnalytics(context);
    }
}
