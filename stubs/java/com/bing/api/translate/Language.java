/*
 * Stand-in for the Bing Translator client's Language enum, which no package registry serves:
 * the languages that the app names, with the codes that it builds from the device locale.
 */
package com.bing.api.translate;

import java.util.HashMap;

public enum Language {
    AUTO_DETECT("", null),
    CHINESE_SIMPLIFIED("zh-CN", "Chinese Simplified"),
    CHINESE_TRADITIONAL("zh-TW", "Chinese Traditional"),
    ENGLISH("en", "English"),
    FRENCH("fr", "French"),
    GERMAN("de", "German"),
    ITALIAN("it", "Italian"),
    JAPANESE("ja", "Japanese"),
    KOREAN("ko", "Korean"),
    PORTUGUESE("pt", "Portuguese"),
    RUSSIAN("ru", "Russian"),
    SPANISH("es", "Spanish");

    private final String code;
    private final String displayName;

    Language(String code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    /** The language with this code, or null when there is none. */
    public static Language fromString(String code) {
        for (Language language : values()) {
            if (language.code.equals(code)) {
                return language;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return code;
    }

    /** Code to display name of every language that can be a translation target. */
    public static HashMap<String, String> getLanguageDisplayNameMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        for (Language language : values()) {
            if (language.displayName != null) {
                map.put(language.code, language.displayName);
            }
        }
        return map;
    }
}
