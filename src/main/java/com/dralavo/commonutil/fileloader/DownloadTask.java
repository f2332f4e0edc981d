/*
 * Downloads a URL to a local path on a pool thread. The body is streamed into a sibling file with
 * a .temp suffix, which is renamed onto the target path only when the copy finishes without
 * cancellation. Whole-percentage progress is reported when the server sends Content-Length. On
 * every exit the finally block closes the body and streams, removes the task from the engine by
 * its URL key and asks the engine to start the next pending task.
 */
package com.dralavo.commonutil.fileloader;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask extends BaseTask {

    public String savePath;
    public String url;

    public DownloadTask(OkHttpClient httpClient, LoadingEngine engine, Handler handler, String savePath, String url,
                 boolean callbackOnMainThread, FileLoadCallback callback) {
        // The URL doubles as the task key, so a second download of the same URL, even to another
        // path, only takes over the first task's callback.
        super(httpClient, engine, handler, url, callbackOnMainThread, callback);
        this.savePath = savePath;
        this.url = url;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof DownloadTask) {
            try {
                DownloadTask agent = (DownloadTask)obj;
                // Equality is by URL alone; a null url throws inside the try and yields false.
                result = this.url.equals(agent.url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public final void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    public void download(final String savePath, final String taskKey) {
        OutputStream out = null;
        InputStream in = null;
        Response response = null;
        File temp = new File(savePath + ".temp");
        if (temp.exists()) {
            temp.delete();
        }

        onStart(taskKey);

        try {
            Request request = new Request.Builder()
                    .url(taskKey)
                    .build();
            Call call = client.newCall(request);
            response = call.execute();
            if (response != null && response.isSuccessful()) {
                // The header default "-1" marks the size as unknown when Content-Length is absent.
                final String totalLength = response.header("Content-Length", "-1");
                final long totalSize = DebugLogger.parseLong(totalLength, -1);
                long downloaded = 0;
                in = response.body().byteStream();
                out = new FileOutputStream(temp);
                byte[] bytes = new byte[8192];
                int count;
                int percentage = 0;
                while ((count = in.read(bytes)) > 0) {
                    out.write(bytes, 0, count);
                    downloaded += count;
                    // Example: 4096 of 16384 bytes gives 25. With no usable size the value stays
                    // 0, so no progress events fire at all.
                    int percent = totalSize > 0 ? (int)((downloaded * 1.0f / totalSize) * 100) : 0;
                    // Only rising percentages are reported, so there is at most one event per
                    // percent step.
                    if (percent > percentage) {
                        percentage = percent;
                        progress = percent;
                        onProgress(taskKey, percent);
                    }

                    // Cancellation is checked after each chunk, so up to 8192 more bytes may be
                    // written before the partial file is deleted; a cancelled download sends
                    // neither success nor failure.
                    if (cancelled) {
                        deleteFile(temp);
                        break;
                    }
                }
                if (!cancelled) {
                    temp.renameTo(new File(savePath));
                    onSuccess(taskKey, savePath);
                }
            } else {
                onFailure(taskKey, "下载失败");
            }
        } catch (Exception e) {
            DebugLogger.error(e.toString());
            e.printStackTrace();
            // Except for InterruptedException, any error deletes the partial file and reports the
            // exception message as the failure text.
            if (!(e instanceof InterruptedException)) {
                deleteFile(temp);
                onFailure(taskKey, e.getMessage());
            }
        } finally {
            try {
                if (response != null && response.body() != null) {
                    response.body().close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs on every exit path, so the URL key is freed for a new submit and the engine's
            // queue keeps moving.
            engine.removeTask(super.taskKey);
            engine.scheduleNext();
        }
    }

    @Override
    public void run() {
        download(savePath, url);
    }
}
