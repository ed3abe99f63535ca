/*
 * Java front end to the native screendictmgr library, exposed as a singleton created on first use.
 * startService runs the native service on its own thread. The enable and redraw flags are stored
 * and read back through native calls as 1 or 0. The text lookups, by a single point or by a
 * start/end span, reach native code only when both flags read 1; otherwise they return an empty
 * string.
 */
package com.teltario.translator.main;

import android.graphics.Rect;
import android.util.Log;

public class ScreenDictManager {
    private Thread mServiceThread = null;

    static {
        // Runs the first time the class is used, so the library is loaded before any native method
        // below can be called.
        System.loadLibrary("screendictmgr");
    }

    private static ScreenDictManager mScreenDictManager = null;

    private ScreenDictManager() {
    }

    private native void startNativeService();

    private native void setEnablePropertyNative(int enable);

    private native int getEnablePropertyNative();

    private native void setRedrawPropertyNative(int redraw);

    private native int getRedrawPropertyNative();

    private native void nativeclearMyText();

    private native String nativeGetMyText(float x,float y,Rect mGoogletranslatorbutton);

    private native String nativeGetMyTexts(float startX,float startY,float endX,float endY,Rect mGoogletranslatorbutton);

    private native int isNativeServiceExiting();

    public boolean isServiceExiting() {
        return isNativeServiceExiting() == 1;
    }

    public void startService() {
        Log.d("ScreenDictManager","start native service 1");
        startAsNativeService();
        Log.d("ScreenDictManager","start native service 2");
    }

    private void startAsCommand() {
        Runtime runtime = Runtime.getRuntime();
        String command = "asusscreendict";
        try {
            runtime.exec(command);
        } catch (Exception e) {
            Log.e("ScreenDictManager", "failed to start native service");
        }
    }

    private void startAsNativeService() {
        // The native start call runs on a new thread so that startService returns at once; each
        // call replaces mServiceThread with a fresh thread.
        mServiceThread = new Thread(new Runnable() {
            public void run() {
                startNativeService();
            }
        });

        mServiceThread.start();
    }

    public static ScreenDictManager getInstance() {
        if (mScreenDictManager == null) {
            mScreenDictManager = new ScreenDictManager();
        }
        return mScreenDictManager;
    }

    public void setEnable(boolean enable) {
        if (enable)
            setEnablePropertyNative(1);
        else
            setEnablePropertyNative(0);
    }

    public boolean getEnableStatus() {
        int value = getEnablePropertyNative();
        // Only a native value of exactly 1 counts as enabled; 0 or any other number reads as
        // false.
        return value == 1 ? true : false;
    }

    public void setRedraw(boolean redraw) {
        if (redraw)
            setRedrawPropertyNative(1);
        else
            setRedrawPropertyNative(0);
    }

    public boolean getRedrawStatus() {
        int value = getRedrawPropertyNative();
        return value == 1 ? true : false;
    }

    public void clearMyText() {
        // While the enable flag is not 1, the clear request never reaches native code.
        if (getEnableStatus())
            nativeclearMyText();
    }

    public String GetMyText(float x,float y,Rect mGoogletranslatorbutton) {
        // Both flags are read again on every call. With enable at 1 but redraw at 0, the result is
        // "" and no native lookup is made.
        return  getEnableStatus() && getRedrawStatus() ? nativeGetMyText(x, y, mGoogletranslatorbutton) : "";
    }

    public String GetMyTexts(float startX,float startY,float endX,float endY,Rect mGoogletranslatorbutton) {
        return  getEnableStatus() && getRedrawStatus() ? nativeGetMyTexts(startX,startY,endX,endY, mGoogletranslatorbutton) : "";
    }

}
