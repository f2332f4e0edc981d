/*
 * Acts as the app-wide entry point for file transfers: it checks the arguments, answers cached
 * downloads at once, and otherwise wraps the request in a DownloadTask or UploadTask that shares
 * one OkHttpClient, one TaskScheduler and one main-looper Handler. Argument errors go through
 * loadFailed, posted to the main thread or called on the caller's thread as requested. Cancel,
 * progress and loading queries are passed to the scheduler keyed by URL.
 */
package com.ai.fly.fileloader;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ai.fly.R;
import com.dralavo.commonutil.system.RuntimeContext;
import com.dralavo.commonutil.util.ErrorLogger;
import com.yy.mobile.http.OkhttpClientMgr;
import res.ResUtils;

import java.io.File;
import java.util.HashMap;

import okhttp3.OkHttpClient;

/**
 * 文件加载工具
 *
 */
public enum FileLoader {
    instance;

    public static final String FILE_LOADER_TAG = "FileLoader";

    public static void log(Object log) {
        ErrorLogger.info(FILE_LOADER_TAG, log);
    }

    public static void error(Object log) {
        ErrorLogger.error(FILE_LOADER_TAG, log);
    }

    /**
     * Posts callbacks to the main thread; the scheduler and every task receive this same handler.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private TaskScheduler mLoadingEngine;
    private OkHttpClient mHttpClient;

    FileLoader() {
        mLoadingEngine = new TaskScheduler(mHandler);
        mHttpClient = OkhttpClientMgr.getIns().getOkHttpClient(6);
    }

    /**
     * @param filePath 保存文件的路径
     * @param url      下载资源的url地址
     */
    public void downloadFile(String filePath, String url, FileLoadListener listener) {
        // Defaults to no cache, so an existing file is downloaded again, with callbacks on the
        // main thread.
        downloadFile(filePath, url, false, true, listener);
    }

    /**
     * @param filePath                 要上传的文件路径
     * @param url                      上传地址
     * @param needCallbackOnMainThread 是否需要回调在主线程
     */
    public void uploadFile(String filePath, String url, boolean needCallbackOnMainThread, FileLoadListener listener) {
        // Uploads without extra form fields.
        uploadFile(filePath, url, null, needCallbackOnMainThread, listener);
    }

    /**
     * @param filePath             要上传的文件路径
     * @param url                  上传地址
     * @param formData             表单数据
     * @param callbackOnMainThread 是否需要回调在主线程
     * @param listener             回调函数
     */
    public void uploadFile(String filePath, String url, HashMap<String, String> formData, boolean callbackOnMainThread, FileLoadListener listener) {
        // Only URLs beginning with "http" are accepted for upload. On failure the file path, not
        // the URL, is passed to onFailed.
        if (TextUtils.isEmpty(url) ||
            filePath.trim().equals("") ||
            !url.startsWith("http")) {
            loadFailed(filePath, RuntimeContext.getContext().getString(R.string.str_error_for_file_path), callbackOnMainThread, listener);
            return;
        }

        // The file must exist when this is called; the check runs on the caller's thread, before
        // the task is queued.
        File file = new File(filePath);

        if (!file.exists()) {
            loadFailed(filePath, ResUtils.getString(R.string.str_error_for_file_no_exist), callbackOnMainThread, listener);
            return;
        }


        UploadTask uploadTask = new UploadTask(mHttpClient, mLoadingEngine, mHandler, filePath, url, formData, callbackOnMainThread, listener);
        // The scheduler dispatches asynchronously, so this returns before the upload is
        // registered.
        mLoadingEngine.enqueue(uploadTask);
    }

    /**
     * @param filePath 保存文件的路径
     * @param url      下载资源的url地址
     * @param useCache           文件已存在时不再重新下载
     * @param needCallbackOnMainThread           是否需要回调在主线程
     * @param listener    回调函数
     */
    public void downloadFile(final String filePath, final String url, boolean useCache, boolean needCallbackOnMainThread, final FileLoadListener listener) {
        // Download failures are keyed by the URL, whereas upload failures are keyed by the file
        // path.
        if (TextUtils.isEmpty(url) || !url.startsWith("http") || TextUtils.isEmpty(filePath)) {
            loadFailed(url, ResUtils.getString(R.string.str_error_for_file_path), needCallbackOnMainThread, listener);
            return;
        }

        // With useCache, any existing file at filePath counts as complete: onSuccess fires with
        // the same arguments and no task is queued or progress reported.
        if (useCache) {
            File m = new File(filePath);
            if (m.exists()) {
                if (listener != null) {
                    if (needCallbackOnMainThread && mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(url, filePath);
                            }
                        });
                    } else {
                        listener.onSuccess(url, filePath);
                    }
                }
                return;
            }
        }

        // If a task for this URL is already queued or running, the scheduler moves this listener
        // onto it instead of starting a second download.
        DownloadTask downloadTask = new DownloadTask(mHttpClient, mLoadingEngine, mHandler, filePath, url, needCallbackOnMainThread, listener);

        mLoadingEngine.enqueue(downloadTask);
    }

    public void cancel(String url) {
        // The scheduler detaches the listener before cancelling, so the caller gets no further
        // callbacks for this URL.
        mLoadingEngine.cancel(url);
    }

    /**
     * Returns the last whole percent, or -1 when no task for the URL is queued or running.
     */
    public int getCurrentProg(String url) {
        return mLoadingEngine.getProgress(url);
    }

    public boolean isLoading(String url) {
        return mLoadingEngine.isLoading(url);
    }

    /**
     * A null listener is tolerated on both paths; the null check runs at delivery time.
     */
    private void loadFailed(final String url, final String errorMsg, boolean callbackOnMainThread, final FileLoadListener listener) {
        if (callbackOnMainThread && mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailed(url, errorMsg);
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onFailed(url, errorMsg);
            }
        }
    }
}
