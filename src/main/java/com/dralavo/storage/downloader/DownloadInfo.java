package com.dralavo.storage.downloader;

/** State of one download: bytes done and in all (0 when unknown), the file, and the error of a failure. */
public class DownloadInfo<T> {
    public final T key;
    public final String url;
    public final String path;
    public long current;
    public long total;
    public Throwable errorInfo;

    public DownloadInfo(T key, String url, String path) {
        this.key = key;
        this.url = url;
        this.path = path;
    }
}
