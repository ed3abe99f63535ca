/*
 * Bridges the translator and web views through broadcasts: capture requests carry touch
 * coordinates out to all users, and replies come back as an action string plus a Bundle through
 * processIntent. A web view count is kept from broadcast replies. A reply with a pause flag of 1
 * adds one, and any other reply subtracts one without going below zero. A getting-text flag is set
 * when a capture request is sent and cleared when a result or an acknowledgement action is
 * processed. Capture results become per-line rects plus their bounding rect, which are handed to
 * the capture listener.
 */
package com.teltario.translator.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.UserHandle;

import java.util.ArrayList;

public class WebViewAgent {
	private static final String ACTION_WEBVIEW_GET_EVENT_FOR_TRANSLATOR = "android.intent.action.ACTION_WEBVIEW_GET_EVENT_FOR_TRANSLATOR";
	private static final String ACTION_WEBVIEW_GETCOUNT_FOR_TRANSLATOR = "android.intent.action.ACTION_WEBVIEW_GETCOUNT_FOR_TRANSLATOR";
	private static final String WEBVIEW_GETCOUNT_FOR_TRANSLATOR = "android.intent.action.WEBVIEW_GETCOUNT_FOR_TRANSLATOR";
	private static final String EXTRA_X_FOR_TRANSLATOR = "android.intent.extra.X_FOR_TRANSLATOR";
	private static final String EXTRA_Y_FOR_TRANSLATOR = "android.intent.extra.Y_FOR_TRANSLATOR";
	private static final String EXTRA_X2_FOR_TRANSLATOR = "android.intent.extra.X2_FOR_TRANSLATOR";
	private static final String EXTRA_Y2_FOR_TRANSLATOR = "android.intent.extra.Y2_FOR_TRANSLATOR";
	private static final String GETTEXT_MODE_FOR_TRANSLATOR = "android.intent.extra.GETTEXT_MODE_FOR_TRANSLATOR";
	private static final String ACTION_RESET_WEBVIEW_COUNT = "android.intent.action.RESET_WEBVIEW_COUNT";
	private static final String WEBVIEW_ISPAUSE_FOR_TRANSLATOR = "android.intent.action.WEBVIEW_ISPAUSE_FOR_TRANSLATOR";
	
	/**
	 * Values for the GETTEXT_MODE extra: 0 asks for text at a single long-press point, and 1 asks
	 * for text between two move points.
	 */
	private static final int GETTEXT_MODE_LONGPRESS = 0;
	private static final int GETTEXT_MODE_MOVE = 1;
	/**
	 * The receiver never drops this below zero, but setWebViewCount can store any value.
	 */
	private int mWebviewCount = 0;
	private Context mContext;
	/**
	 * True while both receivers are registered, so sendGetCountRequest only broadcasts when
	 * replies can be counted.
	 */
	private boolean mIsEnable = false;
	private boolean mIsWebViewGettingText = false;
	private CaptureTextListener mCaptureTextListener = null;
	private RedoCanvasGettingTextListener mRedoCanvasGettingTextListener = null;
	
	private static final String tagWeb = "FromWeb";
	private static final String tagWebViewFlag = "WebViewFlag";
	private static final String tagFromWebViewMove = "move_FromWebView";
	private static final String tagFromWebViewLongPress = "longPress_FromWebView";
	
	public interface RedoCanvasGettingTextListener{
		void onRedoCanvasGettingText(int x, int y);
		void onRedoCanvasGettingText(int left, int top, int right, int bottom);
	}
	
	public WebViewAgent(Context context) {
		this.mContext = context;
	}
	
	// Registers or unregisters the receivers for web view count broadcasts
	public void setEnableBroadcastReceiver(boolean enable) {
		// Returning early on no change avoids registering twice or unregistering a receiver that
		// is not registered, which Context rejects with IllegalArgumentException.
		if(mIsEnable == enable) {
			return;
		}
		
		if(enable) {
			IntentFilter filter = new IntentFilter(WEBVIEW_GETCOUNT_FOR_TRANSLATOR);
			// The count receiver listens across all users, while the reset receiver below is
			// registered only for this context's user.
			mContext.registerReceiverAsUser(mGetCountReceiver, UserHandle.ALL, filter, null, null);
			IntentFilter filter4WebView = new IntentFilter(ACTION_RESET_WEBVIEW_COUNT);
			mContext.registerReceiver(webViewResetReceiver, filter4WebView);
		} else {
			mContext.unregisterReceiver(mGetCountReceiver);
			mContext.unregisterReceiver(webViewResetReceiver);
		}
		
		mIsEnable = enable;
	}
	
	// Updates the web view count from the web views' replies
	BroadcastReceiver mGetCountReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// A missing extra defaults to 0 and counts as a decrement; for example, from a count
			// of 2, replies 1, 0, 0 give 3, 2, 1.
			if(intent.getIntExtra(WEBVIEW_ISPAUSE_FOR_TRANSLATOR, 0) == 1){
				mWebviewCount++;
			} else if (mWebviewCount > 0){
				mWebviewCount--;
			}
		}
	};
	
	// Receives web view count resets; nothing to do here
	BroadcastReceiver webViewResetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	public void setCaptureTextListener(CaptureTextListener listener){
		this.mCaptureTextListener = listener;
	}
	
	public void setRedoCanvasGettingTextListener(RedoCanvasGettingTextListener listener){
		this.mRedoCanvasGettingTextListener = listener;
	}
	
	public boolean isWebViewGettingText(){
		return mIsWebViewGettingText;
	}
	
	public boolean isEnableBroadcastReceiver(){
		return mIsEnable;
	}
	
	public void setWebViewGettingText(boolean value){
		mIsWebViewGettingText = value;
	}
	
	public int getWebViewCount(){
		return mWebviewCount;
	}
	
	public void setWebViewCount(int count){
		mWebviewCount = count;
	}
	// send request to the web view to getText
	public void sendCaptureTextRequest(int x, int y) {
		// The flag is set only after sending, so isWebViewGettingText stays true until
		// processIntent handles a result or acknowledgement.
		Intent intent = new Intent(ACTION_WEBVIEW_GET_EVENT_FOR_TRANSLATOR);
		intent.putExtra(GETTEXT_MODE_FOR_TRANSLATOR, GETTEXT_MODE_LONGPRESS);
		intent.putExtra(EXTRA_X_FOR_TRANSLATOR, x);
		intent.putExtra(EXTRA_Y_FOR_TRANSLATOR, y);
		
		mContext.sendBroadcastAsUser(intent, UserHandle.ALL);
		
		mIsWebViewGettingText = true;
	}
	
/**
 * Move variant that adds a second point (x2, y2) with mode 1 and sets the same in-progress flag.
 */
public void sendCaptureTextRequest(int x, int y, int x2, int y2) {
		
		Intent intent = new Intent(ACTION_WEBVIEW_GET_EVENT_FOR_TRANSLATOR);
		intent.putExtra(GETTEXT_MODE_FOR_TRANSLATOR, GETTEXT_MODE_MOVE);
		intent.putExtra(EXTRA_X_FOR_TRANSLATOR, x);
		intent.putExtra(EXTRA_Y_FOR_TRANSLATOR, y);
		intent.putExtra(EXTRA_X2_FOR_TRANSLATOR, x2);
		intent.putExtra(EXTRA_Y2_FOR_TRANSLATOR, y2);
		mContext.sendBroadcastAsUser(intent, UserHandle.ALL);
		
		mIsWebViewGettingText = true;
	}
	
	// Asks the web views to report their count
	public void sendGetCountRequest() {
		if(mIsEnable) {
			Intent intent = new Intent(ACTION_WEBVIEW_GETCOUNT_FOR_TRANSLATOR);
			mContext.sendBroadcastAsUser(intent, UserHandle.ALL);
		}
	}
	
	/**
	 * Returns true only for the five handled actions; a null or empty action, or null data,
	 * returns false before any state changes.
	 */
	public boolean processIntent(String action, Bundle data){
		if(action == null || action.length() == 0 || data == null)
			return false;
		
		if (action.equals(tagWeb)) {
			onCaptureTextResult(data);
		} else if(action.equals(tagWebViewFlag)){
			// The count is zeroed before the request, so the replies it triggers rebuild the count
			// from scratch.
			setWebViewCount(0);
			sendGetCountRequest();
		} else if(action.equals(tagFromWebViewMove)){
			mIsWebViewGettingText = false;
		} else if(action.equals(tagFromWebViewLongPress)){
			mIsWebViewGettingText = false;
		} else if(action.equals("contains_FromWebView")){
			mIsWebViewGettingText = false;
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * Data holds the text under "wt" and rect edges under "intArray" in groups of four (left, top,
	 * right, bottom); integer division drops any trailing values that do not fill a group.
	 */
	private void onCaptureTextResult(Bundle data){
		if (mCaptureTextListener != null) {
			int[] rect_data;
			String strTmp = data.getString("wt");
			rect_data = data.getIntArray("intArray");
			
			int arraySize = rect_data.length;
			int rect_count = arraySize / 4;
			ArrayList<Rect> textRects = new ArrayList<Rect>();
			
			// -1 means no value yet, so the first rect seeds every bound; with no rects the union
			// stays (-1,-1,-1,-1). Example: rects (10,20,50,30) and (5,32,40,44) give the union
			// (5,20,50,44).
			int min_left = -1;
			int min_top = -1;
			int max_right = -1;
			int max_bottom = -1;
			
			for (int i = 0; i < rect_count; i++) {
				int x1 = rect_data[i * 4];
				int y1 = rect_data[i * 4 + 1];
				int x2 = rect_data[i * 4 + 2];
				int y2 = rect_data[i * 4 + 3];

				Rect rect = new Rect();
				rect.left = x1;
				rect.top = y1;
				rect.right = x2;
				rect.bottom = y2;
				
				textRects.add(rect);
				
				if (min_left == -1 || x1 < min_left) {
					min_left = x1;
				}
				if (min_top == -1 || y1 < min_top) {
					min_top = y1;
				}
				if (max_right == -1 || x2 > max_right) {
					max_right = x2;
				}
				if (max_bottom == -1 || y2 > max_bottom) {
					max_bottom = y2;
				}
			}
			
			Rect minRect = new Rect();
			minRect.left = min_left;
			minRect.top = min_top;
			minRect.right = max_right;
			minRect.bottom = max_bottom;
			
			mCaptureTextListener.onCaptureText(strTmp, minRect, textRects);
		}
			
		// Cleared even when no listener is set, so every processed result ends the in-progress
		// state.
		mIsWebViewGettingText = false;
	}

}
