/*
 * Logs through android.util.Log at five priorities. Each format-and-arguments call goes through
 * log. log formats the message, appends the raw arguments when the format does not fit them, and
 * appends the stack of a trailing Throwable. The two Throwable overloads go straight to Log.e.
 */
package com.yy.mobile.util.log;

import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Log facade of the YY base library over android.util.Log. A message with arguments is a format
 * string ({@code %s}, {@code %d} ...); a Throwable given last is logged with its stack.
 */
public final class MLog {

    private MLog() {
    }

    public static void verbose(String tag, String format, Object... args) {
        log(Log.VERBOSE, tag, format, args);
    }

    public static void debug(String tag, String format, Object... args) {
        log(Log.DEBUG, tag, format, args);
    }

    public static void info(String tag, String format, Object... args) {
        log(Log.INFO, tag, format, args);
    }

    public static void warn(String tag, String format, Object... args) {
        log(Log.WARN, tag, format, args);
    }

    public static void error(String tag, String format, Object... args) {
        log(Log.ERROR, tag, format, args);
    }

    public static void error(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }

    public static void error(String tag, Throwable t) {
        Log.e(tag, "", t);
    }

    private static void log(int priority, String tag, String format, Object... args) {
        // Only the last argument is checked, and the Throwable stays among the format arguments,
        // so it may also fill a %s.
        Throwable t = args != null && args.length > 0 && args[args.length - 1] instanceof Throwable
                ? (Throwable) args[args.length - 1] : null;
        String message = String.valueOf(format);
        if (args != null && args.length > 0) {
            try {
                // Locale.US keeps numbers in ASCII digits whatever the device locale.
                message = String.format(Locale.US, message, args);
            } catch (IllegalFormatException e) {
                // For example, format "id=%d" with the argument "x" throws, and the message
                // becomes "id=%d [x]".
                message = message + " " + java.util.Arrays.toString(args);
            }
        }
        if (t != null) {
            message = message + '\n' + Log.getStackTraceString(t);
        }
        Log.println(priority, tag, message);
    }
}
