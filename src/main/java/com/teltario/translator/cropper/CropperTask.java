/*
 * Pairs a Runnable with a type tag. CropperManager keeps one as its pending save and calls run()
 * after the service connects; run() does nothing if the runnable is null.
 */
package com.teltario.translator.cropper;

public class CropperTask {
//
// STATIC FIELD
//
	public final static int TASK_SAVE = 0;
//
// MEMBER FIELD
//
	private int mTaskType;
	private Runnable mRunable;

	private CropperTask(int type, Runnable r) {
		mTaskType   = type;
		mRunable    = r;
	}
//
// STATIC METHOD
//
	public static CropperTask createSaveTask(Runnable r) {
		return new CropperTask(TASK_SAVE, r);
	}
//
// PUBLIC METHOD
//
	public int getTaskType() {
		return mTaskType;
	}
	
	public void run() {
		if (mRunable != null)
			mRunable.run();
	}
}
