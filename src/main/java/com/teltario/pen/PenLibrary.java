package com.teltario.pen;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.SystemProperties;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

/** A View can change its stylus cursor through setPreferedStylusIcon(). */

public class PenLibrary {
    /**
     * Pen SDK version of the device, read from the system property; 0 if not set.
     */
    public static final int DEVICE_PEN_SDK_VERSION =
            SystemProperties.getInt("ro.build.asus.version.pensdk", 0);


    /**
     * System feature name reported by devices that support the ASUS Pen.
     */

    public static final String FEATURE_ASUS_PEN = "asus.hardware.pen";

    public static final int STYLUS_ICON_HOVER = 10000;
    public static final int STYLUS_ICON_FIRST = STYLUS_ICON_HOVER;
    public static final int STYLUS_ICON_FOCUS = STYLUS_ICON_HOVER + 1;
    public static final int STYLUS_ICON_ARROW_UP = STYLUS_ICON_HOVER + 2;
    public static final int STYLUS_ICON_ARROW_DOWN = STYLUS_ICON_HOVER + 3;
    public static final int STYLUS_ICON_ARROW_LEFT = STYLUS_ICON_HOVER + 4;
    public static final int STYLUS_ICON_ARROW_RIGHT = STYLUS_ICON_HOVER + 5;
    public static final int STYLUS_ICON_EDIT_TEXT = STYLUS_ICON_HOVER + 6;
    /**
     * Valid styles are the closed range 10000 to 10006; keep LAST on the final entry when adding
     * one.
     */
    public static final int STYLUS_ICON_LAST = STYLUS_ICON_EDIT_TEXT;

    /**
     * Versions to compare against DEVICE_PEN_SDK_VERSION. The Pen APIs are available when
     * DEVICE_PEN_SDK_VERSION is at least the given version.
     */
    public static class SDK_VERSION_CODES {
        public static final int PEN_SDK_0_1 = 1;
    }

    /**
     * @return true if the device Pen SDK version is at least the given version.
     */
    public static final boolean supportPenVersion(int version) {
        // An unset property reads as 0, so every version check fails and all Pen calls fall back.
        return DEVICE_PEN_SDK_VERSION >= version;
    }

    /**
     * @param v a view to set the Stylus Icon on
     * @param style one of the STYLUS_ICON_* values, starting with STYLUS_ICON_HOVER.
     * @return the result of the view call, or false if the Pen SDK is not supported.
     */
    public static final boolean setStylusIcon(View v, int style) {
        // Without Pen SDK support the view is never touched and false is returned.
        return supportPenVersion(SDK_VERSION_CODES.PEN_SDK_0_1)
                ? setPreferedStylusIcon(v, int.class, style) : false;
    }

    /** @see #setStylusIcon(View, int) */
    public static final boolean setStylusIcon(View v, Drawable icon) {
        return supportPenVersion(SDK_VERSION_CODES.PEN_SDK_0_1)
                ? setPreferedStylusIcon(v, Drawable.class, icon) : false;
    }

    /** View.setPreferedStylusIcon is the device framework's own, so it is reached by reflection. */
    private static boolean setPreferedStylusIcon(View v, Class<?> type, Object icon) {
        try {
            return (Boolean) v.getClass().getMethod("setPreferedStylusIcon", type).invoke(v, icon);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    /**
     * Written and read under the class lock that hasPenFeature holds.
     */
    private static boolean sHasPenFeature;
    private static AtomicBoolean sHasPenFeatureInitialized = new AtomicBoolean(false);

    /**
     * Queries PackageManager for FEATURE_ASUS_PEN only on the first call and caches the result.
     */
    public static final synchronized boolean hasPenFeature(Context context) {
        boolean result = false;
        if (supportPenVersion(SDK_VERSION_CODES.PEN_SDK_0_1)) {
            // Only the first caller to flip the flag queries PackageManager; concurrent callers
            // wait for that query to finish.
            if (sHasPenFeatureInitialized.compareAndSet(false, true)) {
                final PackageManager pm = context.getPackageManager();
                // With no PackageManager the flag stays set, so the cached answer is false for
                // good.
                if (pm != null) {
                    sHasPenFeature = pm.hasSystemFeature(FEATURE_ASUS_PEN);
                }
            }
            result = sHasPenFeature;
        }
        return result;
    }
}
