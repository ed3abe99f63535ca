package com.teltario.ap.mydictionary;

import com.xcome.dictionary.XDictManager;

/**
 * Holds the app's one dictionary engine, so each dictionary file is loaded once per process.
 */
public class DictControl {
    private static XDictManager sDictManager = null;

    /**
     * Synchronized so that two threads asking at the same time cannot each build an engine.
     */
    public static synchronized XDictManager getDictManager() {
        if (sDictManager == null) {
            sDictManager = new XDictManager();
        }
        return sDictManager;
    }
}
