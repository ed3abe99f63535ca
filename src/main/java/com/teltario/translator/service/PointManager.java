/*
 * Process-wide singleton that records a touch gesture's down and up points and returns them as a
 * PointsResult. A down event starts a new gesture by resetting state, and move events are ignored.
 * The up event fills the result, with the middle point set equal to the end point.
 */
package com.teltario.translator.service;

import android.graphics.Point;

import java.util.ArrayList;

public class PointManager
{
	private static final String TAG = "PointManager.java: ";
	private ArrayList<Point> mlist = new ArrayList<Point>();
	private static PointManager m_PointManager;

	private int mFirstX = 0;
	private int mFirstY = 0;
	private int mMiddleX = 0;
	private int mMiddleY = 0;
	private int mEndX = 0;
	private int mEndY = 0;	
	private static final int MIN_DISTANCE = 3;
	private boolean mSetMiddle = false;

	private static final double max_angle = Math.PI/6.0;


	private PointManager()
	{
	}

	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static PointManager getPointManager()
	{
		if (m_PointManager == null)
			m_PointManager = new PointManager();
		return m_PointManager;

	}

	public void addDown(int x, int y)
	{
		mlist.clear();
		mSetMiddle = false;
		
		mFirstX = x;
		mFirstY = y;
	}

	public void addMove(int x, int y)
	{
	}

	public PointsResult addUp(int x, int y)
	{
		mEndX = x;
		mEndY = y;
		
		// The middle point is taken to be the end point
		mMiddleX = mEndX;
		mMiddleY = mEndY;
		
		PointsResult result = new PointsResult();
		result.mFirstX = mFirstX;
		result.mFirstY = mFirstY;
		
		result.mMiddleX = mMiddleX;
		result.mMiddleY = mMiddleY;
		result.mEndX = mEndX;
		result.mEndY = mEndY;
		
		return result;
	}
}
