/*
 * Binds to TranslationService and sends it translate, copy/share and cancel requests as Messenger
 * messages. Each request puts a callback Messenger in replyTo so the service can report language
 * changes, result visibility and language-exchange dialog visibility to the registered listeners.
 * init() must be called first, because it sets the host context and the callback handler. A
 * request made before the service is connected is stored as one pending TranslationTask and a bind
 * is started; onServiceConnected then runs that task and clears it. mIsShowing records whether a
 * request was sent and not yet cancelled or hidden, and it only counts while the service messenger
 * exists.
 */
package com.teltario.translator.translation;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class TranslationManager {
	private static final String TAG = "TranslationManager";
	

	public static final int SERVICE_CONNECTION_TIMEOUT = 200;
	
	static final int CALLBACK_DATA_HIDDEN = 0;
	static final int CALLBACK_DATA_VISIALBLE = 1;
	
	/**
	 * What codes the service sends back to mCallbackMessenger; the handler built in init()
	 * dispatches these three.
	 */
	static final int CALLBACK_LANGUAGE_CHANGED = 201;
	static final int CALLBACK_VISIBILTY_CHANGED = 202;
	static final int CALLBACK_LANG_EXCHANGE_DIALOG_VISIBILTY_CHANGED = 203;
	
    /**
     * What codes sent to the service; each request carries its arguments in the message Bundle.
     */
    static final int MSG_TRANSLATE = 100;
    static final int MSG_CANCEL = 101;
    static final int MSG_LANGUAGE_CHANGE = 102;
    static final int MSG_COPYSHARE = 103;
    
    /**
     * While false, printLog drops every message.
     */
    private static final boolean DBG = false;
   
	private void printLog(String log) {
		if (DBG) Log.d(TAG, log);
	}
	
	private Context mHost = null;
	private boolean mIsShowing = false;
	
	/**
	 * Set in onServiceConnected and cleared on disconnect or unbind; isBinded() tests this field.
	 */
	private Messenger mServiceMessenger = null;
	private Handler mCallbackHandler = null;
	private Messenger mCallbackMessenger = null;
	/**
	 * True from bindService() until a connection or disconnection callback or unbindService(); it
	 * stops a second bind while one is pending.
	 */
	private boolean mIsBinding = false;
	/**
	 * Holds one pending request: a newer request made before the connection replaces the older
	 * one.
	 */
	private TranslationTask mTask = null;
	
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			printLog("onServiceDisconnected()");
			// Clearing the messenger makes isBinded() false, so the next request binds again; a
			// pending mTask is kept.
			mIsBinding = false;
			mIsShowing = false;
			mServiceMessenger = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			printLog("onServiceConnected()");
			mIsBinding  = false;
			mIsShowing = false;
			mServiceMessenger = new Messenger(service);
			
			// Runs the queued request now that mServiceMessenger is set, then drops it so it runs
			// only once.
			if (mTask != null) {
				printLog("run task");
				mTask.run();
				mTask = null;
			}
		}
		
	};
	
	private OnLanguageChangedListener mOnLanguageChangedListener = null;
	private OnTranslateResultHideListener mOnTranslateResultHideListener = null;
	private OnLangExchangeDialogVisibiltyLister mOnExchangeDialogVisibiltyLister = null;
	
	public void init(Context context) {
		// The no-argument Handler attaches to the calling thread's Looper, so init must run on a
		// thread that has one, and callbacks are delivered on that thread.
		mCallbackHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// A missing key gives null, which onLanguageChanged does not forward.
				case CALLBACK_LANGUAGE_CHANGED:
					onLanguageChanged(msg.getData().getString("language"));
					break;
				case CALLBACK_LANG_EXCHANGE_DIALOG_VISIBILTY_CHANGED:
					onDialogVisibiltyChanged(msg.getData().getInt("lang_exchange_dialog_visible"));
					break;
				// A missing "visiable" key gives false.
				case CALLBACK_VISIBILTY_CHANGED:
					onTranslateResultHide(msg.getData().getBoolean("visiable"));
					break;
				default:
					super.handleMessage(msg);
				}
			}
		};
		
		mCallbackMessenger = new Messenger(mCallbackHandler);
		if (context == null) throw new NullPointerException("context is null");
		mHost = context;
	}
	
	public boolean isBinding() {
		return mIsBinding;
	}
	
	public boolean isBinded() {
		return mServiceMessenger != null;
	}
	
	public void setOnLanguageChangedListener(OnLanguageChangedListener listener) {
		mOnLanguageChangedListener = listener;
	}
	
	public interface OnLanguageChangedListener {
		void onLanguageChanged(String newLanguage);
	}
	
	protected void onLanguageChanged(String newLanguage) {
		printLog("onLanguageChanged : " + newLanguage);
		if (mOnLanguageChangedListener != null && newLanguage != null) {
			mOnLanguageChangedListener.onLanguageChanged(newLanguage);
		}
	}
	
	public void setOnTranslateResultHideListener(OnTranslateResultHideListener listener) {
		mOnTranslateResultHideListener = listener;
	}
	
	public interface OnTranslateResultHideListener {
		public void onTranslateResultHide(boolean isHide);
	}
	
	protected void onTranslateResultHide(boolean isHide) {
		printLog("onTranslateResultHide : " + isHide);
		// Stores the reported flag directly as the showing state.
		mIsShowing = isHide;
		if (mOnTranslateResultHideListener != null) {
			mOnTranslateResultHideListener.onTranslateResultHide(isHide);
		}
	}
	
	public void setOnLangExchangeDialogVisibiltyLister(OnLangExchangeDialogVisibiltyLister lis) {
		mOnExchangeDialogVisibiltyLister = lis;
	}
	
	public interface OnLangExchangeDialogVisibiltyLister {
		void onLangExchangeDialogVisibiltyChanged(int visible);
	}
	
	protected void onDialogVisibiltyChanged(int visible) {
		if (mOnExchangeDialogVisibiltyLister != null)
			mOnExchangeDialogVisibiltyLister.onLangExchangeDialogVisibiltyChanged(visible);
	}
	
	public boolean isShowing() {
		// A true flag left over after the service is unbound is not reported.
		return isBinded() && mIsShowing;
	}
	
	public void onConfigChanged(Configuration config) {
		// After a configuration change the result counts as gone, so cancel() sends no MSG_CANCEL
		// until a new request succeeds.
		mIsShowing = false;
	}
	
	public void destory() {
		// Unbinds only when a bind exists or is pending, since Context.unbindService throws
		// IllegalArgumentException for a connection that is not registered; clearing mTask first
		// keeps the old request from running later.
		if (isBinded() || isBinding()) {
			mTask = null;
			unbindService();
		}
	}
	
	private void bindService() {
		printLog("try to bindService()");
		// Has no effect while connected or while a bind is pending, so the service is never bound
		// twice.
		if (!isBinded() && !isBinding()) {
			printLog("really bindService()");
			mIsBinding = true;
			Intent intent = new Intent(mHost, TranslationService.class);
			// BIND_AUTO_CREATE starts the service if it is not already running.
			mHost.bindService(intent, mServiceConnection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);	
		}
	}
	
	private void unbindService() {
		printLog("unbindService()");
		mHost.unbindService(mServiceConnection);
		mIsBinding = false;
		mIsShowing = false;
		mServiceMessenger = null;
	}
	
	/**
	 * call out Share/Copy dialog
	 * @param rect
	 * @param word
	 * @param statusBarH
	 */
	
	public void copyShare(final Rect rect, final String word, final int statusBarH) {
		printLog("copyShare() word="+word);
		if (isBinded()) {
			Message msg = Message.obtain();
			msg.what = MSG_COPYSHARE;
			
			Bundle data = new Bundle();
			data.putString("word", word);
			data.putInt("statusBarH", statusBarH);
			data.putParcelable("rect", rect);
			msg.setData(data);

			// replyTo lets the service answer through the handler built in init().
			msg.replyTo = mCallbackMessenger;
			
			printLog("directly send copyshare message");
			try {
				mServiceMessenger.send(msg);
				// Marked as showing only after the send succeeds.
				mIsShowing = true;
			} catch (RemoteException e) {
				mIsShowing = false;
				printLog("failed to send show message");
			}
		} else {
			mIsShowing = false;
			// When not connected, the same message is queued for onServiceConnected, replacing any
			// earlier pending request.
			mTask = TranslationTask.createShowTask(new Runnable() {
				
				@Override
				public void run() {
					// Checks the connection again at the moment the task runs.
					if (isBinded()) {
						printLog("delay to send show message");
						Message msg = Message.obtain();
						msg.what = MSG_COPYSHARE;
						
						Bundle data = new Bundle();
						data.putString("word", word);
						data.putInt("statusBarH", statusBarH);
						data.putParcelable("rect", rect);
						msg.setData(data);
						
						msg.replyTo = mCallbackMessenger;
						
						try {
							mServiceMessenger.send(msg);
							mIsShowing = true;
						} catch (RemoteException e) {
							mIsShowing = false;
							printLog("failed to send show message");
						}
					}
				}
			});
			
			// Skips binding when a bind is already pending; the queued task will run on that
			// connection.
			if (!isBinding()) {
				bindService();
			}
		}
	}
	
	/**
	 * call out Translate mode 
	 * @param word
	 * @param targetLanguage
	 * @param rect
	 */
	public void translate(final String word, final String targetLanguage, final Rect rect) {
		printLog("translate() word="+word+" toLang="+targetLanguage);
		if (isBinded()) {
			Message msg = Message.obtain();
			msg.what = MSG_TRANSLATE;
			
			Bundle data = new Bundle();
			data.putString("word", word);
			data.putString("targetLanguage", targetLanguage);
			data.putParcelable("rect", rect);
			msg.setData(data);
			
			msg.replyTo = mCallbackMessenger;
			
			printLog("directly send show message");
			try{
				mServiceMessenger.send(msg);
				mIsShowing = true;
				// Returns early so the reset at the end of the method does not undo the showing
				// flag.
				return;
			} catch (RemoteException e) {
				mIsShowing = false;
				printLog("failed to send show message");
			}
		} else {
			mIsShowing = false;
			mTask = TranslationTask.createShowTask(new Runnable() {
				
				@Override
				public void run() {
					if (isBinded()) {
						printLog("delay to send show message");
						Message msg = Message.obtain();
						msg.what = MSG_TRANSLATE;
						
						Bundle data = new Bundle();
						data.putString("word", word);
						data.putString("targetLanguage", targetLanguage);
						data.putParcelable("rect", rect);
						msg.setData(data);
						
						msg.replyTo = mCallbackMessenger;
						
						try {
							mServiceMessenger.send(msg);
							mIsShowing = true;
						} catch (RemoteException e) {
							mIsShowing = false;
							printLog("failed to send show message");
						}
					}
				}
			});
			
			if (!isBinding()) {
				bindService();
			}
		}
		// Reached only when the request was queued or the direct send failed, so the state stays
		// not showing.
		mIsShowing = false;
	}
	
	public void cancel() {
		// Sends MSG_CANCEL only when something is shown; otherwise it just clears the flag.
		if (isBinded() && mIsShowing) {
			Message msg = Message.obtain();
			msg.what = MSG_CANCEL;
			msg.replyTo = mCallbackMessenger;
			try {
				mServiceMessenger.send(msg);
			} catch (RemoteException e) {
				// A failed send drops the connection, so the next request binds again.
				unbindService();
				printLog("failed to send cancel message");
			}
		}
		mIsShowing = false;
	}
}
