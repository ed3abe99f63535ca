/*
 * Wraps a Runnable with a show or hide type tag; run() invokes the Runnable only if one was given,
 * so a task built with null does nothing.
 */
package com.teltario.translator.translation;

public class TranslationTask {
	public static final int TASK_SHOW = 0;
	public static final int TASK_HIDE = 1;

	private int mTaskType = TASK_SHOW;
	private Runnable mRunable = null;
	
	private TranslationTask(int type, Runnable runalbe) {
		mTaskType = type;
		mRunable = runalbe;
	}
	
	public static TranslationTask createShowTask(Runnable runalbe) {
		return new TranslationTask(TASK_SHOW, runalbe);
	}
	
	public static TranslationTask createHideTask(Runnable runalbe) {
		return new TranslationTask(TASK_HIDE, runalbe);
	}
	
	public int getTaskType() {
		return mTaskType;
	}
	
	public void run() {
		if (mRunable != null) mRunable.run();
	}
}
