/*
 * Plain JUnit tests, without Robolectric, for the pen-path recorder's result points and for the
 * package blacklist.
 */
package com.teltario.translator.service;

import com.teltario.translator.main.BlackList;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PointManagerTest {
    @Test
    public void aPathRunsFromItsDownPointAndItsEndStandsInForTheMiddle() {
        PointManager points = PointManager.getPointManager();
        points.addDown(10, 20);
        points.addMove(50, 60);
        // With only one move in the path, the middle point equals the up point (90, 25) and not
        // the move at (50, 60); the first point is the down point.
        PointsResult result = points.addUp(90, 25);
        assertEquals(10, result.mFirstX);
        assertEquals(20, result.mFirstY);
        assertEquals(90, result.mMiddleX);
        assertEquals(25, result.mMiddleY);
        assertEquals(90, result.mEndX);
        assertEquals(25, result.mEndY);
    }

    @Test
    public void blackListMatchesWholePackageNamesOnly() {
        // Matching is on the whole name: a longer name that starts with a listed one does not
        // match, and neither does the empty string.
        assertTrue(BlackList.IsBlackAP("com.android.chrome"));
        assertFalse(BlackList.IsBlackAP("com.android.chrome.beta"));
        assertFalse(BlackList.IsBlackAP(""));
    }
}
