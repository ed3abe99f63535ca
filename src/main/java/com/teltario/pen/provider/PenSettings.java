/*
 * Reads the pen-related user settings. Each public query first asks PenLibrary.hasPenFeature. A
 * Field helper then checks the Pen SDK version again and passes the key to the internal
 * PenSettings.PenField reader through the context's ContentResolver. When the device lacks the
 * feature or the SDK version, boolean queries return false and the hand query returns
 * DOMINANT_HAND_RIGHT. The three air view sub-options are read only when the AIRVIEW switch itself
 * reads true.
 */
package com.teltario.pen.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.teltario.pen.PenLibrary;

public class PenSettings {
    public static final String AUTHORITY = "asus_pen";
    public static final int ERROR = -1;

    /**
     * Holds the setting keys and the package-private readers. When DEVICE_PEN_SDK_VERSION is below
     * PEN_SDK_0_1, each reader falls back: null for strings, false for booleans, and a thrown
     * SettingNotFoundException for ints.
     */
    public static final class Field {
        public static final String PEN_KEEPER = "pen_keeper";

        public static final String PEN_SOUND = "pen_sound";


        public static final String AIRVIEW = "airview";
        public static final String AIRVIEW_PREVIEW = "airview_preview";

        public static final String AIRVIEW_ACTIONBAR_HINT = "airview_actionbar_hint";

        public static final String AIRVIEW_NIB_CURSOR = "airview_nib_cursor";

        public static final String AUTO_SCROLLING = "auto_scrolling";

        public static final String AUTO_OPEN_INSTANT_PAGE = "auto_open_instant_page";

        public static final String STYLUS_PAGE = "stylus_page";

        /**
         * One of DOMINANT_HAND_LEFT or DOMINANT_HAND_RIGHT.
         *
         */
        public static final String DOMINANT_HAND = "dominant_hand";
        public static final int DOMINANT_HAND_LEFT = 0;
        public static final int DOMINANT_HAND_RIGHT = 1;


        /**
         * Content URI of the pen settings.
         *
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/pen");

        static Uri getUriFor(String key) {
            return PenLibrary.supportPenVersion(PenLibrary.SDK_VERSION_CODES.PEN_SDK_0_1)
                    ? Uri.withAppendedPath(CONTENT_URI, key) : null;
        }

        static String getString(Context context, String key) {
            if (PenLibrary.supportPenVersion(PenLibrary.SDK_VERSION_CODES.PEN_SDK_0_1)) {
                ContentResolver resolver = context.getContentResolver();
                return com.teltario.internal.pen.settings.PenSettings.PenField.getString(
                        resolver, key);
            }

            return null;
        }

        static int getInt(Context context, String key) throws Settings.SettingNotFoundException {
            if (!PenLibrary.supportPenVersion(PenLibrary.SDK_VERSION_CODES.PEN_SDK_0_1)) {
                // Throwing here, rather than returning an int, leaves every int value free for
                // stored settings; getDominantHand catches this exception and falls back to the
                // right hand.
                throw new Settings.SettingNotFoundException(key);
            }

            ContentResolver resolver = context.getContentResolver();
            return com.teltario.internal.pen.settings.PenSettings.PenField.getInt(
                    resolver, key);
        }

        static boolean getBoolean(Context context, String key) {
            if (PenLibrary.supportPenVersion(PenLibrary.SDK_VERSION_CODES.PEN_SDK_0_1)) {
                ContentResolver resolver = context.getContentResolver();
                return com.teltario.internal.pen.settings.PenSettings.PenField.getBoolean(
                        resolver, key);
            }

            return false;
        }

    }


    /**
     * Returns the preferred hand; defaults to the right hand when unavailable.
     *
     */

    public static int getDominantHand(Context context) {
        try {
            // The stored int is returned as is, with no check that it equals DOMINANT_HAND_LEFT or
            // DOMINANT_HAND_RIGHT. Without the pen feature, the right hand is returned without
            // reading the setting.
            return PenLibrary.hasPenFeature(context) ? Field.getInt(context, Field.DOMINANT_HAND)
                    : Field.DOMINANT_HAND_RIGHT;
        } catch (Settings.SettingNotFoundException e) {
            // Reached whenever Field.getInt throws SettingNotFoundException, which maps to the
            // same right-hand default used when the pen feature is absent.
            return Field.DOMINANT_HAND_RIGHT;
        }

    }


    public static boolean isPenSoundEnabled(Context context) {
        // The && short-circuits, so the settings provider is never queried on devices without the
        // pen feature; hasPenFeature caches its PackageManager answer, so later calls cost only
        // the settings read.
        return PenLibrary.hasPenFeature(context) && Field.getBoolean(context, Field.PEN_SOUND);
    }

    /** pen keeper */
    public static boolean isPenKeeperEnabled(Context context) {
        return PenLibrary.hasPenFeature(context) && Field.getBoolean(context, Field.PEN_KEEPER);
    }

    /** air view */
    public static boolean isAirViewEnabled(Context context) {
        return PenLibrary.hasPenFeature(context) && Field.getBoolean(context, Field.AIRVIEW);
    }

    /** air view */
    public static boolean isAirViewNibCursorEnabled(Context context) {
        // isAirViewEnabled gates the sub-option. With AIRVIEW false this returns false whatever
        // AIRVIEW_NIB_CURSOR holds, and that key is never read.
        return isAirViewEnabled(context)
                && Field.getBoolean(context, Field.AIRVIEW_NIB_CURSOR);
    }

    /** air view */
    public static boolean isAirViewInfoPreviewEnabled(Context context) {
        return isAirViewEnabled(context)
                && Field.getBoolean(context, Field.AIRVIEW_PREVIEW);
    }

    /** air view */
    public static boolean isAirViewAcitonBarHintEnabled(Context context) {
        return isAirViewEnabled(context)
                && Field.getBoolean(context, Field.AIRVIEW_ACTIONBAR_HINT);
    }

    public static boolean isAutoOpenInstantPageEnabled(Context context) {
        return PenLibrary.hasPenFeature(context) && Field.getBoolean(context, Field.AUTO_OPEN_INSTANT_PAGE);
    }

    public static boolean isAutoScrollingEnabled(Context context) {
        return PenLibrary.hasPenFeature(context) && Field.getBoolean(context, Field.AUTO_SCROLLING);
    }

    public static boolean isStylusPageEnabled(Context context) {
        return PenLibrary.hasPenFeature(context) && Field.getBoolean(context, Field.STYLUS_PAGE);
    }
}
