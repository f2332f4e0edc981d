/*
 * Tells whether the caller runs on the main thread and posts tasks, at once or delayed, to one
 * Handler bound to the main looper.
 */
package com.yy.mobile.util.taskexecutor;

import android.os.Handler;
import android.os.Looper;

/** Thread helpers of the YY base library. */
public final class YYTaskExecutor {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private YYTaskExecutor() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void postToMainThread(Runnable task) {
        MAIN.post(task);
    }

    /**
     * The delay is in milliseconds from now.
     */
    public static void postToMainThread(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }
}
