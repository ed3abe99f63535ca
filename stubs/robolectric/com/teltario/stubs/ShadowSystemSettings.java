/*
 * Stand-in for the device's settings provider on this host: Robolectric keeps Settings.System per
 * user id and does not resolve UserHandle.USER_CURRENT, which the device maps to the current user.
 */
package com.teltario.stubs;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.os.UserHandle;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

@Implements(Settings.System.class)
public class ShadowSystemSettings extends ShadowSettings.ShadowSystem {
    @Implementation
    protected static boolean putStringForUser(ContentResolver resolver, String name, String value,
            int userHandle) {
        return ShadowSettings.ShadowSystem.putStringForUser(resolver, name, value,
                resolve(userHandle));
    }

    @Implementation
    protected static String getStringForUser(ContentResolver resolver, String name,
            int userHandle) {
        return ShadowSettings.ShadowSystem.getStringForUser(resolver, name, resolve(userHandle));
    }

    private static int resolve(int userHandle) {
        return userHandle == UserHandle.USER_CURRENT ? ActivityManager.getCurrentUser()
                : userHandle;
    }
}
