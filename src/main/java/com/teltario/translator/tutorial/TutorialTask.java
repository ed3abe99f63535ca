/*
 * Wraps a Runnable with a show or hide tag so TutorialManager can hold a deferred action and run
 * it once the service connects; run does nothing when the wrapped Runnable is null.
 */
package com.teltario.translator.tutorial;

public class TutorialTask {

	public static final int TASK_SHOW = 0;
	public static final int TASK_HIDE = 1;

	private int mTaskType;
	private Runnable mRunable;

	private TutorialTask(int type, Runnable runalbe) {
		mTaskType = type;
		mRunable = runalbe;
	}

	public static TutorialTask createShowTask(Runnable runalbe) {
		return new TutorialTask(TASK_SHOW, runalbe);
	}

	public static TutorialTask createHideTask(Runnable runalbe) {
		return new TutorialTask(TASK_HIDE, runalbe);
	}

	public int getTaskType() {
		return mTaskType;
	}

	public void run() {
		if (mRunable != null) {
			mRunable.run();
		}
	}
}
