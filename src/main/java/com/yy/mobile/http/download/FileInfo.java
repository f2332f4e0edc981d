package com.yy.mobile.http.download;

import java.io.File;

/** Where a download stands: its file (null before it has one), progress 0..100, whether it is done, its URL. */
public class FileInfo {
    public final File mFile;
    public final int mProgress;
    public final boolean mIsDone;
    public final String mUrl;

    public FileInfo(File file, int progress, boolean isDone, String url) {
        mFile = file;
        mProgress = progress;
        mIsDone = isDone;
        mUrl = url;
    }
}
