/*
 * Process-wide entry point that validates download and upload arguments, answers invalid calls or
 * already-present files at once, and hands real work to one LoadingEngine as a DownloadTask or
 * UploadTask. Its handler is bound to the main looper, so callbacks meant for the main thread are
 * posted there. Downloads are keyed by URL and uploads by local path, and cancel, isLoading and
 * getCurrentProg expect those same keys.
 */
package com.dralavo.commonutil.fileloader;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.File;
import java.util.HashMap;

import okhttp3.OkHttpClient;

/**
 * 文件加载器:
 * 1.处理子线程中回调到UI线程的操作
 *
 * 加载的任务主要分为：
 * 上传&下载
 */
public enum FileLoader {
    INSTANCE;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LoadingEngine mLoadingEngine;
    /**
     * Passed to each task when it is built, so setHttpClient must run before the first submit for
     * this client to be used.
     */
    private OkHttpClient mHttpClient;

    FileLoader() {
        mLoadingEngine = new LoadingEngine(mHandler);
    }

    /**
     * Used for argument errors that arise before any task exists, so these failures are never
     * tracked by the engine.
     */
    private void loadFailed(final String taskKey, final String errorMsg, boolean runInUIThread, final FileLoadCallback listener) {
        if (runInUIThread) {
            mHandler.post(() -> {
                if (listener != null) {
                    listener.onLoadFailure(taskKey, errorMsg);
                }
            });
        } else {
            if (listener != null) {
                listener.onLoadFailure(taskKey, errorMsg);
            }
        }
    }

    public void cancel(String taskKey) {
        mLoadingEngine.cancel(taskKey);
    }

    /**
     * 使用默认的回调方式：[在主线程回调，且存在本地文件时仍会重新下载]
     */
    public void downloadFile(String path, String taskKey, FileLoadCallback listener) {
        downloadFile(path, taskKey, false, true, listener);
    }

    /**
     * 获取当前任务进度
     */
    public int getCurrentProg(String taskKey) {
        return mLoadingEngine.getProgress(taskKey);
    }

    /**
     * 判断任务是否在加载中
     */
    public boolean isLoading(String taskKey) {
        return mLoadingEngine.contains(taskKey);
    }

    public void setHttpClient(OkHttpClient value) {
        mHttpClient = value;
    }

    /**
     * 不附带额外参数的上传
     */
    public void uploadFile(String path, String url, boolean callbackOnMainThread, final FileLoadCallback listener) {
        uploadFile(path, url, null, callbackOnMainThread, listener);
    }

    public void downloadFile(final String path, final String taskKey, final boolean skipIfExists, final boolean callbackOnMainThread, final FileLoadCallback listener) {
        // Both checks must pass: the key must be an http or https URL and the path must be
        // non-empty.
        if (URLUtil.isNetworkUrl(taskKey) && !TextUtils.isEmpty(path)) {
            // With skipIfExists set, an existing file at path counts as success, with path as the
            // result and no network request.
            if (skipIfExists && new File(path).exists()) {
                if (listener != null) {
                    if (callbackOnMainThread) {
                        mHandler.post(() -> listener.onLoadSuccess(taskKey, path));
                    } else {
                        listener.onLoadSuccess(taskKey, path);
                    }
                }
            } else {
                mLoadingEngine.submit(new DownloadTask(mHttpClient, mLoadingEngine, mHandler, path, taskKey, callbackOnMainThread, listener));
            }
        } else {
            loadFailed(taskKey, "参数有误", callbackOnMainThread, listener);
        }
    }

    public void uploadFile(final String path, final String url, final HashMap<String, String> formParams, final boolean callbackOnMainThread, final FileLoadCallback listener) {
        if (URLUtil.isNetworkUrl(url) && !TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                mLoadingEngine.submit(new UploadTask(mHttpClient, mLoadingEngine, mHandler, path, url, formParams, callbackOnMainThread, listener));
            } else {
                // Upload failures are keyed by path, matching the key that UploadTask uses.
                loadFailed(path, "文件不存在", callbackOnMainThread, listener);
            }
        } else {
            loadFailed(path, "路径有误！", callbackOnMainThread, listener);
        }
    }
}
