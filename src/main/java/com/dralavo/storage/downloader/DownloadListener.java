package com.dralavo.storage.downloader;

import io.reactivex.disposables.Disposable;

/**
 * Told of one download, on the main thread: started (with what cancels it), progress, success or
 * failure. The key is the one the download was started with.
 */
public interface DownloadListener<T> {
    default void onSubscribe(Object key, Disposable disposable) {
    }

    void onSuccess(Object key, T info);

    void onFailure(Object key, T info);

    default void onLoading(Object key, T info) {
    }
}
