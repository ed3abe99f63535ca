/*
 * Stand-in for the device framework's pen settings provider: its fields are kept in the system
 * settings.
 */
package com.teltario.internal.pen.settings;

import android.content.ContentResolver;
import android.provider.Settings;

public class PenSettings {
    public static class PenField {
        public static String getString(ContentResolver resolver, String key) {
            return Settings.System.getString(resolver, key);
        }

        public static int getInt(ContentResolver resolver, String key)
                throws Settings.SettingNotFoundException {
            return Settings.System.getInt(resolver, key);
        }

        public static boolean getBoolean(ContentResolver resolver, String key) {
            return Settings.System.getInt(resolver, key, 0) == 1;
        }

        public static boolean putBoolean(ContentResolver resolver, String key, boolean value) {
            return Settings.System.putInt(resolver, key, value ? 1 : 0);
        }
    }
}
