/*
 * Static helpers for the file loader: info and error lines under the tag "FileLoader", and a
 * parseLong that does not throw.
 */
package com.dralavo.commonutil.fileloader;

import com.dralavo.log.Logger2;

/** The file loader's log lines, and its lenient number parsing. */
final class DebugLogger {
    private static final String TAG = "FileLoader";

    private DebugLogger() {
    }

    static void info(String msg) {
        Logger2.info(TAG, msg);
    }

    static void error(String msg) {
        Logger2.e(TAG, null, msg);
    }

    /**
     * Trims, then parses. Null or non-numeric input gives def: " 42 " gives 42, while "4x" gives
     * def.
     */
    static long parseLong(String value, long def) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
