/*
 * Connects the translator to a text-capture service through system-wide broadcasts. Callers enable
 * the receiver, then send a capture request for a single point or for a dragged span. The reply
 * broadcast is turned into rectangles and passed to the registered listener. The capturing flag is
 * set when a request is sent and cleared when any reply arrives. Requests are dropped while the
 * receiver is disabled, so it must be enabled first.
 */
package com.teltario.translator.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.UserHandle;

import java.util.ArrayList;

public class AsusReaderAgent {
    /**
     * Outgoing request action. This action and the extra keys below must match, character for
     * character, what the other side of the broadcast reads, or the values are silently missed.
     */
    private static final String ACTION_GETTEXT_EVENT_FOR_TRANSLATOR = "android.intent.action.GETTEXT_EVENT_FOR_TRANSLATOR";
    private static final int GETTEXT_MODE_LONGPRESS = 0;
    /**
     * Reply action the receiver listens for; it is public so other code can use the same string.
     */
    public static final String ACTION_RECTTEXT_EVENT_FOR_TRANSLATOR = "android.intent.action.RECTTEXT_EVENT_FOR_TRANSLATOR";
    private static final String GETTEXT_MODE_FOR_TRANSLATOR = "android.intent.extra.GETTEXT_MODE_FOR_TRANSLATOR";
    private static final String EXTRA_X_FOR_TRANSLATOR = "android.intent.extra.X_FOR_TRANSLATOR";
    private static final String EXTRA_Y_FOR_TRANSLATOR = "android.intent.extra.Y_FOR_TRANSLATOR";
    private static final String EXTRA_X2_FOR_TRANSLATOR = "android.intent.extra.X2_FOR_TRANSLATOR";
    private static final String EXTRA_Y2_FOR_TRANSLATOR = "android.intent.extra.Y2_FOR_TRANSLATOR";
    private static final String EXTRA_X3_FOR_TRANSLATOR = "android.intent.extra.X3_FOR_TRANSLATOR";
    private static final String EXTRA_Y3_FOR_TRANSLATOR = "android.intent.extra.Y3_FOR_TRANSLATOR";
    
    // RectText Extra
    public static final String EXTRA_TEXTDATA_FOR_TRANSLATOR = "android.intent.extra.TEXTDATA_FOR_TRANSLATOR";
    public static final String EXTRA_RECTDATA_COUNT_FOR_TRANSLATOR = "android.intent.extra.RECTDATA_COUNT_FOR_TRANSLATOR";
    /**
     * Reply payload: an int array read four values per rectangle. Trailing values that don't fill
     * a group of four are ignored.
     */
    public static final String EXTRA_RECTDATA_FOR_TRANSLATOR = "android.intent.extra.RECTDATA_FOR_TRANSLATOR";
    private static final int GETTEXT_MODE_MOVE = 1;

    /**
     * True from a sent request until the next reply broadcast; it stays set if no reply ever
     * comes.
     */
    private boolean mIsCapturingText = false;
    private boolean mIsEnable = false;
    private CaptureTextListener mCaptureTextListener = null;
    private Context mContext;
    public AsusReaderAgent(Context ctx) { mContext = ctx; }
    
    public boolean isCaputuringText() { return mIsCapturingText; }
    public boolean isEnableBroadcastReceiver() { return mIsEnable; }
    
    /**
     * Registers or unregisters only when the requested state differs from the current one.
     * Repeated calls therefore never register twice or unregister a receiver that isn't
     * registered, which the platform rejects with an IllegalArgumentException.
     */
    public void setEnableBroadcastReceiver(boolean bEnable) {
        if(mIsEnable != bEnable) {
            if(bEnable == true) {
                IntentFilter rectTextFilter = new IntentFilter(ACTION_RECTTEXT_EVENT_FOR_TRANSLATOR);

                // Registered for all users, so replies sent to any user reach it; the null
                // permission means the sender needs none.
                mContext.registerReceiverAsUser(mRectTextReceiver, UserHandle.ALL, rectTextFilter, null, null);
            } else {
                mContext.unregisterReceiver(mRectTextReceiver);
            }
            mIsEnable = bEnable;
        }
    }

    public void setCaptureTextListener(CaptureTextListener cb) { mCaptureTextListener = cb; }

    /**
     * Reports whether the foreground task's top activity is the reader's book view. Any failure,
     * such as an empty task list or a refused system call, yields false.
     */
    public boolean isShowingBookView() {
        String BookViewActivityClsName = "com.teltario.reader.book.BookViewActivity";
        String BookViewActivityPackageName = "com.teltario.reader";
        boolean result = false;
        try {
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            if(cn.getPackageName().equals(BookViewActivityPackageName)
                    && cn.getClassName().equals(BookViewActivityClsName)) {
                result = true;
            }
        } catch(Exception e) {}
        return result;
    }

    BroadcastReceiver mRectTextReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(mCaptureTextListener != null) {
                String word = intent.getStringExtra(EXTRA_TEXTDATA_FOR_TRANSLATOR);
                int[] rect_data = intent.getIntArrayExtra(EXTRA_RECTDATA_FOR_TRANSLATOR);
                // A missing array gives count 0, so the listener then gets an empty list and a
                // bounding rectangle whose four sides are all -1.
                int length = (rect_data != null) ? rect_data.length : 0;
                int count = length / 4;
                int min_left = -1; int min_top = -1 ;int max_right = -1 ;int max_bottom = -1 ;
                ArrayList<Rect> textRects = new ArrayList<Rect>();
                for(int i = 0; i < count; i++) {
                    // Each group of four is read in the order left, right, top, bottom.
                    int x1 = rect_data[i * 4];
                    int x2 = rect_data[i * 4 + 1];
                    int y1 = rect_data[i * 4 + 2];
                    int y2 = rect_data[i * 4 + 3];
                    Rect rect = new Rect();
                    rect.left = x1; rect.top = y1; rect.right = x2; rect.bottom = y2;
                    textRects.add(rect);
                    // -1 marks a bound not yet set. For example, rectangles left 10, top 5, right
                    // 40, bottom 20 and left 30, top 25, right 60, bottom 35 give bounds left 10,
                    // top 5, right 60, bottom 35.
                    if((min_left == -1) || (x1 < min_left)) min_left = x1;
                    if((min_top == -1) || (y1 < min_top)) min_top = y1;
                    if((max_right == -1) || (x2 > max_right)) max_right = x2;
                    if((max_bottom == -1) || (y2 > max_bottom)) max_bottom = y2;
                }
                
                Rect minRect = new Rect();
                minRect.left = min_left; minRect.top = min_top; minRect.right = max_right; minRect.bottom = max_bottom;

                mCaptureTextListener.onCaptureText(word, minRect, textRects);
            }
            // Cleared even when no listener is set, so the flag only tracks whether a reply is
            // still pending.
            mIsCapturingText = false;
        }
    };

    /**
     * Requests the text at a single point in long-press mode. It does nothing while the receiver
     * is disabled, since no reply could be received.
     */
    public void sendCaptureTextRequest(int x, int y) {
        if(mIsEnable) {
            Intent textData = new Intent(ACTION_GETTEXT_EVENT_FOR_TRANSLATOR);
            textData.putExtra(GETTEXT_MODE_FOR_TRANSLATOR, GETTEXT_MODE_LONGPRESS);
            textData.putExtra(EXTRA_X_FOR_TRANSLATOR, x);
            textData.putExtra(EXTRA_Y_FOR_TRANSLATOR, y);

            mContext.sendBroadcastAsUser(textData, UserHandle.ALL);
            mIsCapturingText = true;
        }
    }

    /**
     * Requests the text along a drag from start to end in move mode; the third point repeats the
     * end point.
     */
    public void sendCaptureTextRequest(int start_x, int start_y, int end_x, int end_y) {
        if(mIsEnable) {
            Intent textData = new Intent(ACTION_GETTEXT_EVENT_FOR_TRANSLATOR);
            textData.putExtra(GETTEXT_MODE_FOR_TRANSLATOR, GETTEXT_MODE_MOVE);
            textData.putExtra(EXTRA_X_FOR_TRANSLATOR, start_x);
            textData.putExtra(EXTRA_Y_FOR_TRANSLATOR, start_y);
            textData.putExtra(EXTRA_X2_FOR_TRANSLATOR, end_x);
            textData.putExtra(EXTRA_Y2_FOR_TRANSLATOR, end_y);
            textData.putExtra(EXTRA_X3_FOR_TRANSLATOR, end_x);
            textData.putExtra(EXTRA_Y3_FOR_TRANSLATOR, end_y);

            mContext.sendBroadcastAsUser(textData, UserHandle.ALL);
            mIsCapturingText = true;
        }
    }
}
