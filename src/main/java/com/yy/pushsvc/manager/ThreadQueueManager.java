/*
 * Runs posted Runnables one at a time, in order, on a single daemon HandlerThread named
 * "Queue-Thread". init creates the thread and its Handler. post, postDelayed and remove pass
 * straight to that Handler. Before init, mHandler is null, so these calls throw; the exception is
 * caught and printed, and the Runnable never runs.
 */
package com.yy.pushsvc.manager;

import android.os.Handler;
import android.os.HandlerThread;

public class ThreadQueueManager {

    private HandlerThread mThread;

    private Handler mHandler;

    private static ThreadQueueManager INSTANCE;

    public static ThreadQueueManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ThreadQueueManager();
        }
        return INSTANCE;
    }

    public void init() {
        try {
            // Repeated init calls reuse the existing thread and Handler.
            if (mThread == null) {
                mThread = new HandlerThread("Queue-Thread");
                mThread.setDaemon(true);
                mThread.start();
                mHandler = new Handler(mThread.getLooper());
            }


        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    public void post(Runnable r) {
        try {
            mHandler.post(r);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    public void postDelayed(Runnable r, long delayMillis) {

        try {
            mHandler.postDelayed(r, delayMillis);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    public void remove(Runnable r) {

        try {
            mHandler.removeCallbacks(r);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }
}
