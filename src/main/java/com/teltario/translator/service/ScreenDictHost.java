/*
 * Long-running service that watches the instant-dictionary system setting and forwards each change
 * to the translator's floating service. Creation starts the dictionary manager and registers the
 * setting observer. Each change re-reads the setting for the current user, then starts the
 * floating service with an action extra holding either the switch-on or the switch-off constant.
 * Destruction unregisters the observer.
 */
package com.teltario.translator.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;

import com.teltario.translator.main.ScreenDictManager;

public class ScreenDictHost extends Service{
    private static final String TAG = "ScreenDictHost";
    private static final boolean DBG = true;
    public static final String EXTRA_SWITCH_ON_INSTANT_DICTIONARY = "android.intent.SWITCH_ON_INSTANT_DICTIONARY";
    public static final String EXTRA_SWITCH_OFF_INSTANT_DICTIONARY = "android.intent.SWITCH_OFF_INSTANT_DICTIONARY";

    /**
     * The Handler binds to the creating thread, so onChange runs there. selfChange is ignored, and
     * the setting is re-read instead.
     */
    private ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if(getMode()==1){
                NotifyAsusTranslator(ScreenDictHost.this, EXTRA_SWITCH_ON_INSTANT_DICTIONARY);              
            }else{
                NotifyAsusTranslator(ScreenDictHost.this, EXTRA_SWITCH_OFF_INSTANT_DICTIONARY);
            
            }
            
        }
    };

    /**
     * Returns 1 only when the stored value is exactly 1. A missing setting reads as the default 0,
     * and any other value also maps to 0.
     */
    private int getMode() {
        if (1 != Settings.System.getIntForUser(getContentResolver(), "setting_instant_dictionary",
                0, UserHandle.USER_CURRENT)) {
            return 0;
        }
        return 1;
    }
    
    @Override
    public void onCreate() {
        Log.d(TAG, "ScreenDictHost onCreate uid=" + Process.myUid() + " pid=" + Process.myPid());
        ScreenDictManager.getInstance().startService();
        super.onCreate();

        // Passing true also reports changes to URIs below the setting's URI.
        getContentResolver().registerContentObserver(
                Settings.System.getUriFor("setting_instant_dictionary"),
                true, mObserver);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky: if the process is killed, the system recreates the service, which runs onCreate
        // again and re-registers the observer.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregistering an observer that isn't registered throws IllegalArgumentException; the
        // exception is logged so destruction still completes.
        try {
            getContentResolver().unregisterContentObserver(mObserver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.i(TAG, "onDestroy e:" + e.toString());
        }   
        super.onDestroy();
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Binding isn't supported; the service only runs as a started service.
        return null;
    }
    
    /**
     * Targets the floating service by explicit package and class name, so delivery doesn't depend
     * on an intent filter. The status string travels under the "action" extra key.
     */
    public void NotifyAsusTranslator(Context c, String status){
        String PACKAGE_NAME = "com.teltario.translator";
        String SERVICE_CLASS = "com.teltario.translator.service.FloatService";
        
        Log.d(TAG, "ScreenDictHost NotifyAsusTranslator uid=" + Process.myUid() + " pid=" + Process.myPid());
        
        Intent INTENT_FOR_SERVICE = new Intent();
            INTENT_FOR_SERVICE.setClassName(PACKAGE_NAME, SERVICE_CLASS);
            Bundle data = new Bundle();
            data.putString("action", status);
            INTENT_FOR_SERVICE.putExtras(data);
            c.startService(INTENT_FOR_SERVICE);
    }
}
