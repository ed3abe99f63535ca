/*
 * Stand-in for the device's dictionary engine: reads StarDict dictionaries (.ifo, .idx, .dict;
 * uncompressed, 32-bit offsets) whose headwords are sorted ignoring case.
 */
package com.xcome.dictionary;

import com.xcome.dictionary.data.XDictWord;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class XDictManager {
    private final List<Dictionary> mDictionaries = new ArrayList<Dictionary>();

    private static class Dictionary {
        String path;
        List<String> words = new ArrayList<String>();
        List<long[]> entries = new ArrayList<long[]>();
        File dict;
    }

    /** Returns the handle of the dictionary whose .ifo is given, loading it once. */
    public synchronized int loadDictionary(String ifoPath) throws IOException {
        for (int i = 0; i < mDictionaries.size(); i++) {
            if (mDictionaries.get(i).path.equals(ifoPath)) {
                return i;
            }
        }
        String base = ifoPath.substring(0, ifoPath.length() - ".ifo".length());
        Dictionary dictionary = new Dictionary();
        dictionary.path = ifoPath;
        dictionary.dict = new File(base + ".dict");
        try (DataInputStream in = new DataInputStream(new FileInputStream(base + ".idx"))) {
            byte[] word = new byte[256];
            while (in.available() > 0) {
                int length = 0;
                for (int b = in.read(); b != 0; b = in.read()) {
                    word[length++] = (byte) b;
                }
                dictionary.words.add(new String(word, 0, length, StandardCharsets.UTF_8));
                dictionary.entries.add(new long[] {in.readInt() & 0xffffffffL, in.readInt() & 0xffffffffL});
            }
        }
        mDictionaries.add(dictionary);
        return mDictionaries.size() - 1;
    }

    /**
     * 0 when the word is a headword, ignoring case; otherwise 1, with the nearest following
     * headword (or "" past the end) and its index.
     */
    public int searchByString(int instance, String word, XDictWord result) {
        Dictionary dictionary = mDictionaries.get(instance);
        int index = 0;
        while (index < dictionary.words.size()
                && dictionary.words.get(index).compareToIgnoreCase(word) < 0) {
            index++;
        }
        String headword = getHeadwordByIndex(instance, index);
        boolean found = headword.equalsIgnoreCase(word);
        result.set(headword, index, found ? getDetailByIndex(instance, index) : "");
        return found ? 0 : 1;
    }

    public String getHeadwordByIndex(int instance, int index) {
        List<String> words = mDictionaries.get(instance).words;
        return index >= 0 && index < words.size() ? words.get(index) : "";
    }

    /** The entry's text, or "" when the index or the file can't be read. */
    public String getDetailByIndex(int instance, int index) {
        Dictionary dictionary = mDictionaries.get(instance);
        if (index < 0 || index >= dictionary.entries.size()) {
            return "";
        }
        long[] entry = dictionary.entries.get(index);
        byte[] data = new byte[(int) entry[1]];
        try (RandomAccessFile file = new RandomAccessFile(dictionary.dict, "r")) {
            file.seek(entry[0]);
            file.readFully(data);
        } catch (IOException e) {
            return "";
        }
        return new String(data, StandardCharsets.UTF_8);
    }
}
