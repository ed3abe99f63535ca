/*
 * Stand-in for the device's screendictmgr native library behind ScreenDictManager: a Robolectric
 * shadow that keeps the enable and redraw values and reads words from a table of text runs, each
 * with its screen rectangle, that a run puts on the screen with putText.
 */
package com.teltario.stubs;

import android.graphics.Rect;

import com.teltario.translator.main.ScreenDictManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * All state is static, so every ScreenDictManager instance in a test shares one text table and one
 * enable and redraw value; Robolectric calls reset between tests.
 */
@Implements(ScreenDictManager.class)
public class ShadowScreenDictManager {
    private static final List<Rect> sLines = new ArrayList<Rect>();
    private static final List<String> sTexts = new ArrayList<String>();
    private static int sEnable;
    private static int sRedraw;
    private static volatile boolean sStarted;

    /** Draws a run of text, one line, its characters spread evenly over the rectangle. */
    public static synchronized void putText(String text, Rect rect) {
        sTexts.add(text);
        sLines.add(new Rect(rect));
    }

    @Resetter
    public static synchronized void reset() {
        sTexts.clear();
        sLines.clear();
        sEnable = 0;
        sRedraw = 0;
        sStarted = false;
    }

    /**
     * Robolectric runs this empty body in place of ScreenDictManager's static initializer, so none
     * of that class's static setup runs.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void startNativeService() {
        sStarted = true;
    }

    @Implementation
    protected int isNativeServiceExiting() {
        return sStarted ? 1 : 0;
    }

    @Implementation
    protected void setEnablePropertyNative(int enable) {
        sEnable = enable;
    }

    @Implementation
    protected int getEnablePropertyNative() {
        return sEnable;
    }

    @Implementation
    protected void setRedrawPropertyNative(int redraw) {
        sRedraw = redraw;
    }

    @Implementation
    protected int getRedrawPropertyNative() {
        return sRedraw;
    }

    @Implementation
    protected synchronized void nativeclearMyText() {
        sTexts.clear();
        sLines.clear();
    }

    @Implementation
    protected synchronized String nativeGetMyText(float x, float y, Rect rect) {
        for (Word word : words()) {
            if (word.rect.contains((int) x, (int) y)) {
                rect.set(word.rect);
                return word.text;
            }
        }
        return "";
    }

    /** The words from the start point to the end point in reading order, and their union. */
    @Implementation
    protected synchronized String nativeGetMyTexts(float startX, float startY, float endX,
            float endY, Rect rect) {
        int startLine = lineAt(startY);
        int endLine = lineAt(endY);
        StringBuilder text = new StringBuilder();
        rect.setEmpty();
        if (startLine < 0 || endLine < 0) {
            return "";
        }
        for (Word word : words()) {
            boolean afterStart = word.line > startLine
                    || (word.line == startLine && word.rect.right > startX);
            boolean beforeEnd = word.line < endLine
                    || (word.line == endLine && word.rect.left <= endX);
            if (afterStart && beforeEnd) {
                text.append(text.length() == 0 ? "" : " ").append(word.text);
                rect.union(word.rect);
            }
        }
        return text.toString();
    }

    private static int lineAt(float y) {
        for (int i = 0; i < sLines.size(); i++) {
            if (sLines.get(i).top <= y && y < sLines.get(i).bottom) {
                return i;
            }
        }
        return -1;
    }

    private static final class Word {
        final String text;
        final Rect rect;
        final int line;

        Word(String text, Rect rect, int line) {
            this.text = text;
            this.rect = rect;
            this.line = line;
        }
    }

    private static List<Word> words() {
        List<Word> words = new ArrayList<Word>();
        for (int line = 0; line < sTexts.size(); line++) {
            String text = sTexts.get(line);
            Rect run = sLines.get(line);
            float charWidth = (float) run.width() / text.length();
            int start = 0;
            for (String word : text.split(" ")) {
                if (!word.isEmpty()) {
                    int left = run.left + (int) (start * charWidth);
                    int right = run.left + (int) ((start + word.length()) * charWidth);
                    words.add(new Word(word, new Rect(left, run.top, right, run.bottom), line));
                }
                start += word.length() + 1;
            }
        }
        return words;
    }
}
