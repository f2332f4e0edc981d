/*
 * Downloads one URL into a temporary sibling file, reports whole-percent progress, and renames the
 * temporary file to the requested path once the stream ends without cancellation. The scheduler
 * runs it through run() on its work executor; whatever the outcome, the finally block removes the
 * task from the scheduler and starts the next pending one. Cancellation works through the
 * inherited cancelled flag, checked after each buffer is written.
 */
package com.ai.fly.fileloader;

import android.os.Handler;

import com.ai.fly.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dralavo.commonutil.util.ErrorLogger;
import com.dralavo.commonutil.util.FileUtil2;
import com.dralavo.commonutil.util.NumberUtil;
import res.ResUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载任务
 *
 */
public class DownloadTask extends FileTask {
    public String filePath;
    public String url;

    public DownloadTask(OkHttpClient httpClient, TaskScheduler downloadEngine,
                        Handler mHandler, String filePath, String url, boolean needCallbackOnMainThread, FileLoadListener listener) {
        super(httpClient, downloadEngine, mHandler, url, needCallbackOnMainThread, listener);
        this.filePath = filePath;
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        // Two tasks are equal when their URLs match; a null URL here throws inside the string
        // equals call and is caught, giving false.
        if (o instanceof DownloadTask) {
            try {
                return this.url.equals(((DownloadTask) o).url);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public final void deleteFile(File file) {
        FileUtil2.delete(file);
    }

    public void download(String path, String url) {
        // Bytes go to path + ".temp" so no partial file appears at the final path, which
        // FileLoader's cache check treats as a finished download.
        File temp = new File(path + ".temp");
        OutputStream fileOutputStream = null;
        InputStream inputStream = null;

        // Clears a leftover temporary file from an earlier attempt before writing.
        deleteFile(temp);

        prepare(url);
        Response response = null;
        try {
            Request request = new Request.Builder().url(url).build();
            response = httpClient.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                long fileSize = 0L, readSize = 0L;
                // A missing Content-Length header falls back to "-1"; with a size of zero or less,
                // progress stays 0 for the whole download.
                fileSize = NumberUtil.parseLong(response.header("Content-Length", "-1"), -1L);
                inputStream = response.body().byteStream();
                fileOutputStream = new FileOutputStream(temp);
                byte[] buffer = new byte[1024 * 8];
                int temp1, progress = 0, lastProgress = 0;
                while ((temp1 = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, temp1);
                    readSize += temp1;
                    // For example 3,000,000 of 12,000,000 bytes read gives 0.25 * 100 = 25.
                    progress = fileSize > 0 ? (int) ((readSize * 1F / fileSize) * 100) : 0;
                    // Callbacks fire only when the whole percent rises, so a download yields at
                    // most about one hundred progress events.
                    if (progress > lastProgress) {
                        this.progress = progress;
                        onProgress(url, progress);
                        lastProgress = progress;
                    }

                    // A cancel is noticed after the current chunk is written; the partial file is
                    // deleted and neither success nor failure is reported.
                    if (cancelled) {
                        deleteFile(temp);
                        break;
                    }
                }

                if (!cancelled) {
                    temp.renameTo(new File(path));
                    onSuccess(url, path);
                }

            }else {
                // A null or non-2xx response reports a localized download-failed message.
                onFailed(url, ResUtils.getString(R.string.str_download_fail));
            }
        } catch (Exception e) {
            ErrorLogger.logError(e.toString());
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            // An InterruptedException is logged but leaves the temporary file and raises no
            // failure callback.
            if (!(e instanceof InterruptedException)) {
                deleteFile(temp);
                onFailed(url, e.getMessage());
            }
        } finally {

            try {
                if(response != null && response.body() != null) {
                    response.body().close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Freeing the slot here on success, failure and cancel alike keeps the scheduler's
            // five-task limit from filling with finished tasks.
            scheduler.remove(super.url);
            scheduler.startNext();
        }

    }

    @Override
    public void run() {
        download(filePath, url);
    }
}
