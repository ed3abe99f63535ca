/*
 * Client side of a bound-service link that asks TutorialService to show or hide a tutorial overlay
 * by sending Message objects through a Messenger. init must be called first, because bindService
 * and unbindService use the stored Context. When show is called before the connection exists, the
 * send is wrapped in a TutorialTask held in mTask, and onServiceConnected runs it; a later show
 * before the connection replaces that task. mIsBinding, mIsShowing and mServiceMessenger are
 * shared between the public calls and the ServiceConnection callbacks, and unbindService resets
 * them.
 */
package com.teltario.translator.tutorial;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class TutorialManager {
    private static final String TAG = "TutorialManager";
    private static final boolean DBG = false;

    /**
     * Ids passed as arg1 of a show message; the service compares arg1 against these two to choose
     * which tutorial to display, and any other id shows nothing.
     */
    public static final int CLOSE_TUTORIAL = 100;
    public static final int ORIGINAL_TUTORIAL = 101;

    // message define
    static final int TUTORIAL_SHOW = 0;
    /**
     * Message.what codes read by the service handler; a show message also carries the tutorial id
     * in arg1, a hide message carries nothing else.
     */
    static final int TUTORIAL_HIDE = 1;
    static final int TUTORIAL_ID_END = 100;
    static final int TUTORIAL_ID_START = CLOSE_TUTORIAL;
    /**
     * Stays null until init, so a show that needs to bind before init dereferences null in
     * bindService.
     */
    private Context mHost = null;

    /**
     * True only after a show message was sent without a RemoteException; isShowing also requires a
     * live messenger.
     */
    private boolean mIsShowing = false;
    /**
     * Set when a bind request is issued and cleared on connect or unbind, so show does not issue a
     * second bind while one is pending.
     */
    private boolean mIsBinding = false;
    /**
     * Non-null exactly while connected; isBinded tests it.
     */
    private Messenger mServiceMessenger = null;
    /**
     * Pending show action queued while disconnected; it is run once and cleared in
     * onServiceConnected.
     */
    private TutorialTask mTask = null;

    public void init(Context context) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }

        mHost = context;
    }

    public boolean isBinding() {
        return mIsBinding;
    }

    public boolean isBinded() {
        return mServiceMessenger != null;
    }

    public boolean isShowing() {
        return (mServiceMessenger != null) && (mIsShowing);
    }

    /**
     * Sends at once when connected; otherwise queues the same send in mTask and binds unless a
     * bind is pending. Example: show(101) while unbound sets mIsBinding, and when the connection
     * arrives the task sends what=TUTORIAL_SHOW with arg1=101.
     */
    public void show(int id) {
        if (isBinded()) {
            Message msg = Message.obtain();
            msg.what = TUTORIAL_SHOW;
            msg.arg1 = id;
            try {
                mServiceMessenger.send(msg);
                mIsShowing = true;
            } catch (RemoteException e) {
                printLog("failed to send show message, id is " + id);
            }
        } else {
            mIsShowing = false;
            // deferred until the service connection is established
            mTask = TutorialTask.createShowTask(new Runnable() {
                @Override
                public void run() {
                    // The connection is checked again when the task runs, so running it without a
                    // messenger sends nothing.
                    if (isBinded()) {
                        Message msg = Message.obtain();
                        msg.what = TUTORIAL_SHOW;
                        msg.arg1 = id;
                        try {
                            mServiceMessenger.send(msg);
                            mIsShowing = true;
                        } catch (RemoteException e) {
                            mIsShowing = false;
                            printLog("failed to send show message, id is " + id);
                        }
                    }
                }

            });

            // The queued task rides on an already pending bind instead of starting a second one.
            if (!isBinding()) {
                bindService();
            }
        }
    }

    /**
     * Connected: sends a hide message. Bind pending: drops the queued show and unbinds, so the
     * overlay never appears. Neither: does nothing.
     */
    public void hide() {
        if (isBinded()) {
            Message msg = Message.obtain();
            msg.what = TUTORIAL_HIDE;
            try {
                mServiceMessenger.send(msg);
                mIsShowing = false;
            } catch (RemoteException e) {
                printLog("failed to send hide message");
            }
        } else if (isBinding()) {
            mIsShowing = false;
            mTask = null;
            unbindService();
        }
    }

    public void destory() {
        mIsShowing = false;
        unbindService();
    }

    private void bindService() {
        mIsBinding = true;
        Intent intent = new Intent(mHost, TutorialService.class);
        // BIND_AUTO_CREATE creates the service if needed; the connection callbacks arrive later on
        // the main thread, not during this call.
        mHost.bindService(intent, mServiceConnection, Context.BIND_IMPORTANT
                | Context.BIND_AUTO_CREATE);
    }

    private void unbindService() {
        try {
            mHost.unbindService(mServiceConnection);
            // State is cleared only when unbinding succeeds; if it throws, the flags and messenger
            // keep their old values.
            mIsBinding = false;
            mIsShowing = false;
            mServiceMessenger = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Drops the messenger and rebinds, which sets mIsBinding again so a later show queues
            // instead of sending.
            mIsShowing = false;
            mServiceMessenger = null;
            bindService();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A fresh connection has no overlay yet; the queued task below may set mIsShowing back
            // to true.
            mIsShowing = false;
            mIsBinding = false;
            mServiceMessenger = new Messenger(service);
            // The task runs once and is cleared, so a later reconnect does not replay it.
            if (mTask != null) {
                mTask.run();
                mTask = null;
            }
        }
    };

    private void printLog(String log) {
        // DBG is false, so log calls are discarded.
        if (!DBG) {
            return;
        }
        Log.d(TAG, log);
    }
}
