/*
 * Holds a fixed set of package names and answers, by exact key lookup, whether a given package is
 * in that set.
 */
package com.teltario.translator.main;

import java.util.HashMap;

public class BlackList {
    /**
     * Filled once at class load by an anonymous subclass initializer; IsBlackAP only reads the
     * keys, so the values play no part.
     */
    private static final HashMap<String, String> packageNameMap = new HashMap<String, String>() {
        {
            put("com.android.launcher","com.android.launcher");
            put("com.teltario.launcher","com.teltario.launcher");
            put("com.android.chrome","com.android.chrome");
            put("com.infraware.polarisoffice4","com.infraware.polarisoffice4");
            put("com.garmin.android.apps.gmobilext","com.garmin.android.apps.gmobilext");
            put("com.teltario.camera","com.teltario.camera");
            put("com.android.videoeditor","com.android.videoeditor");
            put("com.android.soundrecorder","com.android.soundrecorder");
            put("com.adobe.reader","com.adobe.reader");
            put("com.twitter.android","com.twitter.android");
            put("com.opera.mini.android","com.opera.mini.android");
            put("com.mobisystems.office","com.mobisystems.office");
            put("dk.dmi.byvejret","dk.dmi.byvejret");
            put("org.coolreader","org.coolreader");
            put("org.geometerplus.zlibrary.ui.android","org.geometerplus.zlibrary.ui.android");
            put("ru.mail.mailapp","ru.mail.mailapp");
            put("com.teltario.screensaver","com.teltario.screensaver");
        }
    };

    public static boolean IsBlackAP(String packageName) {
        // An empty name returns false without a lookup, and a null name reaches equals and throws,
        // so callers must pass a non-null string. Matching is exact, so "com.android.chrome"
        // returns true while "com.android" returns false.
        return (packageNameMap == null || packageName.equals("")) ? false : packageNameMap.containsKey(packageName);
    }
}
