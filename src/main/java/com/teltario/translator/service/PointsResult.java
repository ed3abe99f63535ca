/*
 * Plain holder for a gesture's first, middle and end coordinates.
 */
package com.teltario.translator.service;

public class PointsResult {
	public int mFirstX;
	public int mFirstY;

	public int mMiddleX;
	public int mMiddleY;

	public int mEndX;
	public int mEndY;
}
