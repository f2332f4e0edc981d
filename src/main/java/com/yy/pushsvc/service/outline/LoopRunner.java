package com.yy.pushsvc.service.outline;

import android.os.Handler;
import android.os.HandlerThread;

/** Runs a body on a handler thread now, then again after each delay that the body reports through onUpdate. */
public class LoopRunner {
    private final Handler handler;
    private final Runnable body;
    private volatile boolean running;

    public LoopRunner(HandlerThread thread, Runnable body) {
        this.handler = new Handler(thread.getLooper());
        this.body = body;
    }

    public void onStart() {
        running = true;
        handler.removeCallbacks(body);
        handler.post(body);
    }

    /** Schedules the next run after delaySec seconds. */
    public void onUpdate(long delaySec) {
        if (!running) return;
        handler.removeCallbacks(body);
        handler.postDelayed(body, Math.max(1L, delaySec) * 1000L);
    }

    public void onStop() {
        running = false;
        handler.removeCallbacks(body);
    }
}
