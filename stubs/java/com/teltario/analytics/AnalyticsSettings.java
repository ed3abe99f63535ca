/*
 * Stand-in for the device's analytics opt-in: the system setting "asus_analytics" set to 1.
 */
package com.teltario.analytics;

import android.content.Context;
import android.provider.Settings;

public class AnalyticsSettings {
    public static boolean getEnableAsusAnalytics(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "asus_analytics", 0) == 1;
    }
}
