package com.dralavo.storage.downloader;

/** Outcome of a download: its key, the file, bytes done and in all, and the error of a failure. */
public class DownloadResult<T> {
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAILURE = 2;

    public final T key;
    public final String path;
    public int status;
    public long currentSize;
    public long totalSize;
    public Throwable error;

    public DownloadResult(T key, String path) {
        this.key = key;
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
}
