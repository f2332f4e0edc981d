/*
 * Base for the loader's worker tasks, which run on LoadingEngine pool threads and carry their HTTP
 * client, engine, handler, key, callback and a cancel flag that subclasses poll. The four on*
 * methods deliver start, progress, success and failure either by posting to the handler or
 * directly on the worker thread. Each drops the event if callback is null when it is delivered,
 * and posted events read the field only when they run.
 */
package com.dralavo.commonutil.fileloader;

import android.os.Handler;

import okhttp3.OkHttpClient;

public class BaseTask extends Thread {

    public OkHttpClient client;
    public LoadingEngine engine;
    public Handler handler;

    /**
     * Last percentage the subclass reported, read by LoadingEngine.getProgress and replayed to
     * late subscribers; it stays 0 until the first progress event.
     */
    public int progress = 0;

    /**
     * Volatile because cancel is called from other threads while the worker thread polls this
     * flag.
     */
    public volatile boolean cancelled = false;

    public String taskKey;

    public boolean callbackOnMainThread = true;

    /**
     * LoadingEngine replaces this when the same key is submitted again and nulls it on cancel, so
     * it can change while the task runs.
     */
    public FileLoadCallback callback;

    public BaseTask(OkHttpClient httpClient, LoadingEngine engine, Handler handler, String taskKey, boolean callbackOnMainThread, FileLoadCallback callback) {
        this.client = httpClient;
        this.engine = engine;
        this.handler = handler;
        this.taskKey = taskKey;
        this.callbackOnMainThread = callbackOnMainThread;
        this.callback = callback;
    }

    public void cancel() {
        cancelled = true;
    }

    public void onSuccess(final String taskKey, final String result) {
        if (this.callbackOnMainThread && this.handler != null) {
            this.handler.post(() -> {
                if (callback != null) {
                    callback.onLoadSuccess(taskKey, result);
                }
            });
        } else {
            // Read once into a local so the null check and the call see the same value even if
            // another thread clears the field in between.
            FileLoadCallback cb = callback;
            if (cb != null) {
                cb.onLoadSuccess(taskKey, result);
            }
        }
    }

    public void onFailure(final String taskKey, final String errorMsg) {
        if (this.callbackOnMainThread && this.handler != null) {
            this.handler.post(() -> {
                if (callback != null) {
                    callback.onLoadFailure(taskKey, errorMsg);
                }
            });
        } else if (callback != null) {
            callback.onLoadFailure(taskKey, errorMsg);
        }
    }

    public void onProgress(final String taskKey, final int progress) {
        if (this.callbackOnMainThread && this.handler != null) {
            this.handler.post(() -> {
                if (callback != null) {
                    callback.onLoadProgress(taskKey, progress);
                }
            });
        } else if (callback != null) {
            callback.onLoadProgress(taskKey, progress);
        }
    }

    public void onStart(final String taskKey) {
        if (this.callbackOnMainThread && this.handler != null) {
            this.handler.post(() -> {
                if (callback != null) {
                    callback.onLoadStart(taskKey);
                }
            });
        } else if (callback != null) {
            callback.onLoadStart(taskKey);
        }
    }

}
