package com.dralavo.storage.downloader;

/** What a FileDownloader listener hears: the download's state, its bytes and, on failure, the error. */
public class DownloadResult<T> {
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_SUCCESS = 2;
    public static final int STATUS_FAILURE = 3;

    public final T key;
    public final String url;
    public final String path;
    public int status;
    public long current;
    public long total;
    public Throwable error;

    public DownloadResult(T key, String url, String path) {
        this.key = key;
        this.url = url;
        this.path = path;
    }

    /** The downloaded file. */
    public java.io.File getFile() {
        return path == null ? null : new java.io.File(path);
    }

    /** The error, under its other name. */
    public Throwable getThrowable() {
        return error;
    }

    public float getProgress() {
        return total > 0 ? (float) current / total : 0f;
    }
}
