/*
 * Stand-in for the device's dictionary engine result: a headword, its index and its entry.
 */
package com.xcome.dictionary.data;

public class XDictWord {
    private String mWord = "";
    private int mIndex;
    private String mExplanation = "";

    public String getWord() {
        return mWord;
    }

    public int getIndex() {
        return mIndex;
    }

    public String getExplanation() {
        return mExplanation;
    }

    public void set(String word, int index, String explanation) {
        mWord = word;
        mIndex = index;
        mExplanation = explanation;
    }
}
