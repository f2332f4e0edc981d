// Stand-in for the SenseTime SDK's log helper (com.sensetime.stmobile, not served): logs to logcat.
package com.sensetime.stmobile.utils;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {}

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
