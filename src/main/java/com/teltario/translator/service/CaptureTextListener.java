/*
 * Callback that receives the captured text, its bounding rectangle and the rectangle of each
 * piece.
 */
package com.teltario.translator.service;

import android.graphics.Rect;

import java.util.ArrayList;

public interface CaptureTextListener {
    public void onCaptureText(String word, Rect minRect, ArrayList<Rect> textRects);
}
