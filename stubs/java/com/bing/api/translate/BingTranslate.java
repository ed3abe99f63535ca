/*
 * Stand-in for the Bing Translator web client, whose server can't be reached here: it translates
 * for real from the word list words.tsv beside it (one row a meaning, one column a language code),
 * detecting the source language as the column where the word stands.
 */
package com.bing.api.translate;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BingTranslate {
    private static List<String> sCodes;
    private static List<String[]> sRows;

    public static String GetAccessToken() {
        return "{\"access_token\":\"" + UUID.randomUUID() + "\",\"expires_in\":600}";
    }

    /** Word by word; a word that the list lacks stays as it is. */
    public static String Translate(String text, Language from, Language to, String accessToken) {
        load();
        int target = sCodes.indexOf(to.toString());
        StringBuilder out = new StringBuilder();
        for (String word : text.trim().split("\\s+")) {
            String translated = word;
            for (String[] row : sRows) {
                for (int column = 0; column < row.length; column++) {
                    boolean source = from == Language.AUTO_DETECT
                            || sCodes.get(column).equals(from.toString());
                    if (source && target >= 0 && row[column].equalsIgnoreCase(word)) {
                        translated = row[target];
                    }
                }
            }
            out.append(out.length() == 0 ? "" : " ").append(translated);
        }
        return out.toString();
    }

    public static String[] GetSpeakableLanguages(String accessToken) {
        load();
        return sCodes.toArray(new String[0]);
    }

    /** Speech comes from the device's TTS; nothing is fetched here. */
    public static void LanguageSpeak(String text, Language from, String accessToken,
            String[] speakableLanguages) {
    }

    private static synchronized void load() {
        if (sRows != null) {
            return;
        }
        List<String[]> rows = new ArrayList<String[]>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                BingTranslate.class.getResourceAsStream("words.tsv"), StandardCharsets.UTF_8))) {
            sCodes = Arrays.asList(reader.readLine().split("\t"));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                rows.add(line.split("\t"));
            }
        } catch (Exception e) {
            throw new IllegalStateException("words.tsv", e);
        }
        sRows = rows;
    }
}
