/*
 * Broadcast receiver that, for any non-null intent, starts two services of the
 * com.teltario.translator package by explicit class name. It starts ScreenDictHost first. It then
 * sends FloatService an intent whose extras carry the action to switch off the instant dictionary,
 * with force set to false.
 */
package com.teltario.translator.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {
    public static final boolean DBG = false;
    private static final String TAG = "BootReceiver";

    private static final String SETTING_INSTANT_DICTIONARY = "setting_instant_dictionary";
    private static final String EXTRA_SWITCH_OFF_INSTANT_DICTIONARY = 
       "android.intent.SWITCH_OFF_INSTANT_DICTIONARY";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // If neither has happened yet, touching ScreenDictManager here loads its native library
        // and creates the singleton. The log shows whether the native side reports that the
        // service is exiting.
        Log.i(TAG, "BootReceiver isServiceExiting() = " + ScreenDictManager.getInstance().isServiceExiting());
        startScreenDictService(context);
        NotifyAsusTranslator(context, EXTRA_SWITCH_OFF_INSTANT_DICTIONARY);
    }

    /**
     * Public and static, so other code can send FloatService any action string. The bundle always
     * carries force=false, and startService either delivers the intent to the running service or
     * starts it.
     */
    public static void NotifyAsusTranslator(Context context, String action) {
        String PACKAGE_NAME = "com.teltario.translator";
        String SERVICE_CLASS = "com.teltario.translator.service.FloatService";

        final Intent INTENT_FOR_SERVICE = new Intent();
        INTENT_FOR_SERVICE.setClassName(PACKAGE_NAME,
                       SERVICE_CLASS);
        Bundle data = new Bundle();
        data.putBoolean("force", false);
        data.putString("action", action);
        INTENT_FOR_SERVICE.putExtras(data);
        context.startService(INTENT_FOR_SERVICE);
    }

    private void startScreenDictService(Context context) {
        String PACKAGE_NAME = "com.teltario.translator";
        String SERVICE_CLASS = "com.teltario.translator.service.ScreenDictHost";

        final Intent INTENT_FOR_SERVICE = new Intent();
        INTENT_FOR_SERVICE.setClassName(PACKAGE_NAME,
                       SERVICE_CLASS);
        context.startService(INTENT_FOR_SERVICE);       
    }

    /**
     * Asks UserManager for the serial number of the calling process's user; if the service is
     * unavailable the result stays false.
     */
    private boolean isAdminUser(Context context) {
        boolean adminUser = false;
        final UserHandle uh = android.os.Process.myUserHandle();
        final UserManager um = (UserManager)context.getSystemService(Context.USER_SERVICE);
        if (um != null) {
            // Serial number 0 identifies the primary (admin) user
            long userSerialNumber = um.getSerialNumberForUser(uh);
            Log.d(TAG, "+++++++++++ userSerialNumber = " + userSerialNumber);
            adminUser = (0 == userSerialNumber);
        }
        return adminUser;
    }
}
