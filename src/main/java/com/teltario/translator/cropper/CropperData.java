/*
 * Carries one crop gesture, a mode plus matching x and y coordinate arrays, from CropperManager to
 * CropperService inside a Parcel. The public constructor copies the caller's arrays. writeToParcel
 * writes the mode, then x, then y, and the private Parcel constructor reads them back in that same
 * order, so the two must change together.
 */
package com.teltario.translator.cropper;

import android.os.Parcel;
import android.os.Parcelable;

public class CropperData implements Parcelable {
//
// STATIC FIELD
//
	private static final String TAG                = "CropperData";
	private static final boolean DBG               = false;
	
	/**
	 * Gesture modes; isClosePath and isRectangle test mType against these two values only.
	 */
	static final int GESTURE_MODE_CROP_CLOSE_PATH = 3;
	static final int GESTURE_MODE_CROP_RECTANGLE  = 4;
//
// MEMBER FIELD
//
	private float[] mX = null;
	private float[] mY = null;
	private int mType  = GESTURE_MODE_CROP_CLOSE_PATH;

	public static final Creator<CropperData> CREATOR = new Creator<CropperData>() {

		@Override
		public CropperData createFromParcel(Parcel in) {
			return new CropperData(in);
		}

		@Override
		public CropperData[] newArray(int size) {
			return new CropperData[size];
		}
		
	};
//
//  PUBLIC METHOD
//
    public CropperData (int mode, float[] x, float[] y){
    	mType = mode;
    	// The length comes from x alone, so y must be at least as long, or the copy throws
    	// ArrayIndexOutOfBoundsException.
    	int length = x.length;
    	mX = new float[length];
    	mY = new float[length];
    	for (int i = 0 ; i < length ; i ++){
    		mX[i] = x[i];
    		mY[i] = y[i];
    	}
   
    }
    
	/**
	 * Returns the internal array, not a copy.
	 */
	public float[] getX (){
		return mX;
	}
	public float[] getY (){
		return mY;
	}
	
	public int getType (){
		return mType;
	}
	
	public boolean isClosePath (){
		return mType == GESTURE_MODE_CROP_CLOSE_PATH;
	}
	
	public boolean isRectangle (){
		return mType == GESTURE_MODE_CROP_RECTANGLE;
	}

	@Override
	public int describeContents() {
		return 0;
	}
    
	
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mType);
		dest.writeFloatArray(mX);
		dest.writeFloatArray(mY);
	}
//
// PRIVATE METHOD
//
	private CropperData(Parcel in) {
		// Read order must match writeToParcel: int, x array, y array.
		mType = in.readInt();
		mX    = in.createFloatArray();
	    mY    = in.createFloatArray();
	}
    
	private void printLog(String log) {
	}
}
