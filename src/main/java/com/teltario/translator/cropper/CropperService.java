/*
 * A bound service that takes save requests from CropperManager through a Messenger and turns each
 * one into a cropped screenshot. mIOHandler unpacks the CropperData and the client's reply
 * messenger. onSave builds a crop Path: a polygon through every point for mode 3, or a rectangle
 * from the first two points otherwise. takeScreenShot hands the path to CropperSaver and brackets
 * the capture with visibility callbacks of 1 and then 0, a pen cursor setting and a sticky status
 * broadcast. cMessenger is shared state, overwritten by each request and read again when a save
 * finishes.
 */
package com.teltario.translator.cropper;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.teltario.internal.pen.settings.PenSettings;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CropperService extends Service {
//
// STATIC FIELD
//
	private static final String TAG = "CropperService";
	private static final boolean DBG = false;
	static final String BROADCAST_STATUS = "com.teltario.smartcrop.STATUS";
	static final String STATUS_STRING = "STATUS";
//
// MEMBER FIELD
//
	private AtomicInteger mSavingCounter = new AtomicInteger(0);
//
// PRIVATE MEMBER FIELD
//
    private Handler mIOHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	printLog("msg is " + msg.what);
            switch (msg.what) {
	            case CropperManager.MSG_CROPPER_SAVE:
	            {
	            	printLog("Then we must be here!!!");
	            	// The Bundle needs this package's class loader to rebuild CropperData from the
	            	// parcel.
	            	msg.getData().setClassLoader(CropperData.class.getClassLoader());
	            	CropperData cd = msg.getData().getParcelable("data");
	            	// Each request overwrites the reply target, and the completion callback reads
	            	// the field only when it runs, so overlapping saves report to whoever asked
	            	// last.
	            	cMessenger     = msg.getData().getParcelable("replyTo");
	            	onSave(cd);
	            }
                break;
	            default:
                super.handleMessage(msg);
            }
        }
    };
    
    /**
     * onBind hands this messenger's binder to every client.
     */
    private Messenger mMessenger = new Messenger(mIOHandler);
    
    private Messenger cMessenger = null;
    
//
// PUBLIC/PRIVATE METHOD
//
	@Override
	public void onCreate() {
		printLog("hoho onCreate");
		super.onCreate();
	}
	
	void onSave (CropperData cd) {
		printLog("hoho onSave");
		int mode      = cd.getType();
		// Length comes from x. Mode 3 needs at least one point and every other mode at least two,
		// or the indexing below throws.
		int length    = cd.getX().length;
		float x[] = new float[length];
		float y[]  = new float[length];
		float x_temp[] = cd.getX();
		float y_temp[] = cd.getY();
		for (int i = 0; i < x.length; i++) {
			x[i] = x_temp[i];
			y[i] = y_temp[i];
		}
		List<PointF> PathPoint = new LinkedList<PointF>();
		PathPoint.clear();
		for (int i = 0; i < x.length; i++) {
			PathPoint.add(new PointF(x[i], y[i]));
		}

		// 3 is GESTURE_MODE_CROP_CLOSE_PATH; any other mode value takes the rectangle branch.
		if (mode == 3) {
			Path mDrawPath = new Path();
			mDrawPath.reset();
			// The path runs from the first point through each later one in order, and close() is
			// never called.
			mDrawPath.moveTo(x[0], y[0]);
			for (int i = 1; i < x.length; i++) {
				mDrawPath.lineTo(x[i], y[i]);
			}
			takeScreenShot(mDrawPath, PathPoint, mode);
		} else {
			// The two points may be any opposite corners: (50,200) and (10,80) give left 10, top
			// 80, right 50 and bottom 200.
			float left = Math.min(x[0], x[1]);
			float top = Math.min(y[0], y[1]);

			float right = Math.max(x[0], x[1]);
			float bottom = Math.max(y[0], y[1]);

			RectF mCropRect = new RectF(left, top, right, bottom);
			Path mDrawPath = new Path();
			mDrawPath.reset();
			mDrawPath.addRect(mCropRect, Path.Direction.CW);
			takeScreenShot(mDrawPath, PathPoint, mode);
		}
	}

	private void takeScreenShot(final Path cropPath, final List<PointF> PathPoint,
			final int mode) {
		// Counts saves in flight: incremented here and decremented in the finisher, and used only
		// for logging.
		int saveCount = mSavingCounter.incrementAndGet();
		// Tells the client a capture has started; CropperManager acts only on the later 0.
		sendVisiablityChangedCallback(cMessenger, 1);
		printLog("tackScreenShot(), saveCount = " + saveCount);
		// The nib cursor is turned off for the capture and switched back on in the finisher below.
		PenSettings.PenField.putBoolean(getContentResolver(),
				"airview_nib_cursor", false);
		CropperSaver screenshotHelper = new CropperSaver(
				getApplicationContext());
		// The finisher undoes each start-of-capture step and sends 0, which makes CropperManager
		// unbind.
		screenshotHelper.takeScreenshot(new Runnable() {
			@Override
			public void run() {
				int saveCount = mSavingCounter.decrementAndGet();
				sendVisiablityChangedCallback(cMessenger, 0);
				printLog("run(), saveCount = " + saveCount);
				PenSettings.PenField.putBoolean(getContentResolver(),
						"airview_nib_cursor", true);
				sendSmartCropStatus(false);
			}
		}, true, false, null, cropPath, PathPoint, mode);
	}
	
	private void sendSmartCropStatus(boolean b) {
		final Intent intent = new Intent(BROADCAST_STATUS);
		intent.putExtra(STATUS_STRING, b);
	    // Sticky, so a receiver registered later still gets the last status value.
	    this.sendStickyBroadcast(intent);
	}
	
	private void sendVisiablityChangedCallback (Messenger messenger, int visiable) {
		Message msg = Message.obtain();
		msg.what  = CropperManager.CALLBACK_VISIBILTY_CHANGED;
		msg.arg1  = visiable;
		try {
		    // Only RemoteException is caught here.
		    messenger.send(msg);
		} catch (RemoteException e) {
	    	e.printStackTrace();
	    }
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		printLog("hoho onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		printLog("hoho onBind");
		return mMessenger.getBinder();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void printLog(String log) {
	}
}
