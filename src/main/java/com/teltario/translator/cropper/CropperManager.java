/*
 * The client side of CropperService, talking to it through Messengers over a bound connection.
 * init must run first, because it sets mHost and the reply messenger. save() sends a
 * MSG_CROPPER_SAVE message carrying a CropperData when already bound. Otherwise it parks the send
 * in a CropperTask and starts binding, and onServiceConnected runs that task once. The service
 * answers on mCallbackHandler, and a visibility value of 0 makes the manager drop any pending task
 * and unbind. mIsBinding, mServiceMessenger and mTask are the shared state that decides which path
 * save() takes.
 */
package com.teltario.translator.cropper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class CropperManager {
//
	// STATIC MEMBER FIELD
	//
	static final int MSG_CROPPER_SAVE = 100;
	static final int CALLBACK_VISIBILTY_CHANGED = 200;
	private static final String TAG = "CropperManager";
	private static final boolean DBG = false;
	
	private Handler mCallbackHandler   = null;
    private Messenger mCallbackMessenger = null;
//
// MEMBER FIELD
//
	private Context mHost = null;
	private boolean mIsBinding = false;
	private Messenger mServiceMessenger = null;
	private boolean mIsShowing = false;

	private CropperTask mTask = null;

    public void init(Context context) {
    	// A Handler built without a Looper argument attaches to the calling thread's Looper, so
    	// init must be called on a thread that has one, such as the main thread.
    	mCallbackHandler = new Handler() { 
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
	                case CALLBACK_VISIBILTY_CHANGED:
	                {
	                	printLog("callback at here!!");
	                	int isVisible = msg.arg1;
	                	// CropperService sends 0 once a save has finished, so the connection is
	                	// released after each completed crop; the value 1 sent at start is ignored
	                	// here.
	                	if (isBinded() && isVisible == 0) {
	                		mTask = null;
	                		unbindService();
	                	}
	                }
	                break;
	                default:
	                    super.handleMessage(msg);
                }
            }
        };
        
        // This messenger travels as "replyTo" in every save message and is where the service posts
        // its callbacks.
        mCallbackMessenger = new Messenger(mCallbackHandler);
    	
        if (context == null) {
        	throw new NullPointerException ("context is null");
        }
        mHost = context; 
    }
    
//
// PUBLIC METHOD
//
    public boolean isBinding() {
    	return mIsBinding;
    }
    
    /**
     * Bound means a service messenger exists, which is set only in onServiceConnected and cleared
     * on disconnect or unbind.
     */
    public boolean isBinded() {
    	if (mServiceMessenger != null)
    		return true;
    	else
    		return false;
    }
    
    /**
     * True only while bound and the flag is set; connect, disconnect, unbind and configuration
     * changes all clear the flag.
     */
    public boolean isShowing() {
    	return isBinded() && mIsShowing;
	}

    public void onConfigChanged(Configuration newConfig) {
    	mIsShowing = false;
    }
    
    public void save(final int mode, final float[] x, final float[] y) {
    	if (isBinded()) {//is now binded
    		printLog("now is binded!!!");
    		Message msg = Message.obtain();
			msg.what = MSG_CROPPER_SAVE;
			msg.getData().putParcelable("replyTo", mCallbackMessenger);
			// CropperData copies x and y now, so later changes by the caller do not affect the
			// message.
			CropperData cd = new CropperData(mode, x, y);
			msg.getData().putParcelable("data", cd);
			try {
				mServiceMessenger.send(msg);
			} catch (RemoteException e) {
				printLog("failed to send save message");
			} 
    	} else {// didn't bind yet ,we create a task to do it later
    		printLog("now is not bind yet!!!");
    		// Only one pending task is kept: a second save before the connection arrives replaces
    		// the first. The runnable holds the caller's arrays and copies them only when it runs,
    		// so it sees their contents at connect time.
    		mTask = CropperTask.createSaveTask(new Runnable(){
					public void run(){
						if (isBinded()) {
							printLog("task run now is binded");
							Message msg = Message.obtain();
		        			msg.what = MSG_CROPPER_SAVE;
		        			msg.getData().putParcelable("replyTo", mCallbackMessenger);
		        			CropperData cd = new CropperData(mode, x, y);
		        			msg.getData().putParcelable("data", cd);
		        			
		        			try {
		        				mServiceMessenger.send(msg);
		        			} catch (RemoteException e) {
		        				printLog("failed to send save message");
		        			}
						}	
					}
    		});

    		// bindService repeats this check, so saves made while a bind is pending do not bind
    		// twice.
    		if (!isBinding()) {
    			bindService();
    		}
    	}
    }
    
    /**
     * The pending task is cleared first so it cannot run if a connection callback arrives later.
     */
    public void destory() {
    	if (this.isBinded() || this.isBinding()) {
    		this.mTask = null;
    		unbindService();
    	}
    }
    
// private method
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
    		printLog("mServiceConnection onServiceDisconnected");
            // The binding is kept and the system connects it again, so it counts as pending.
            mIsBinding = true;
            mIsShowing = false;
        	mServiceMessenger = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        	printLog("mServiceConnection onServiceConnected");
            mIsBinding = false;
            mIsShowing = false;
            // The messenger must be set before mTask.run(), because the task sends nothing unless
            // isBinded() is true.
            mServiceMessenger = new Messenger(service);

            if (mTask != null) {
            	printLog("mtask is not null");
            	mTask.run();
            	// Cleared after running so the pending save is sent only once.
            	mTask = null;
            }
        }
    };
    
    private void bindService() {
    	if (isBinded() || isBinding()) {
    		return;
    	}
        
    	// Marked pending before the call so any save made meanwhile only replaces mTask.
    	// BIND_AUTO_CREATE creates the service if it is not already running.
    	mIsBinding = true;
    	Intent intent = new Intent(mHost, CropperService.class);
		mHost.bindService(intent, 
				mServiceConnection, 
				Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
    }
    
    private void unbindService() {
    	// If unbindService throws, for example when nothing is bound, the three state resets below
    	// are skipped and the flags keep their old values.
    	try {
	    	mHost.unbindService(mServiceConnection);
			mIsBinding = false;
			mIsShowing = false;
			mServiceMessenger = null;
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    private void printLog(String log) {
	}
}
