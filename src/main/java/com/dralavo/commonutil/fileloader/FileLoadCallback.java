package com.dralavo.commonutil.fileloader;

/** Told of one load (download or upload) by its key: start, percent done, the result or why it failed. */
public interface FileLoadCallback {
    void onLoadStart(String taskKey);

    void onLoadProgress(String taskKey, int progress);

    void onLoadSuccess(String taskKey, String result);

    void onLoadFailure(String taskKey, String errorMsg);
}
