/*
 * Uploads one local file as a multipart form POST on a pool thread, keyed by the file path. The
 * file goes in a part named upload, wrapped in ProgressRequestBody so each chunk OkHttp writes
 * raises a percentage event, and non-null form parameters follow as text parts. Cancelling sets
 * the flag and aborts the Call once it exists, and the response body text is the success result.
 * On every exit the finally block frees the path key in the engine and schedules the next task.
 */
package com.dralavo.commonutil.fileloader;

import android.os.Handler;

import com.dralavo.commonutil.util.ErrorLogger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class UploadTask extends BaseTask {

    public String filePath;
    public String url;
    public HashMap<String, String> formParams;
    /**
     * Volatile because cancel reads it from another thread while upload assigns it on the worker.
     */
    public volatile Call activeCall;

    public UploadTask(OkHttpClient httpClient, LoadingEngine engine, Handler handler, String path, String url,
               HashMap<String, String> formParams, boolean callbackOnMainThread, FileLoadCallback callback) {
        // The file path is the task key, so the same file cannot be uploaded twice at once, even
        // to different URLs.
        super(httpClient, engine, handler, path, callbackOnMainThread, callback);
        this.filePath = path;
        this.url = url;
        this.formParams = formParams;
    }

    private void reportUploadProgress(String taskKey, long bytesWritten, long contentLength, boolean done) {
        // Example: 2048 of 8192 bytes written gives 25; the done flag is not used.
        int percent = (int) ((bytesWritten * 1.0f / contentLength) * 100);
        onProgress(taskKey, percent);
    }

    /**
     * Replaces the flag-based cancel and aborts the HTTP call. Before activeCall is assigned it
     * marks the task so the call is aborted as soon as it is created.
     */
    @Override
    public void cancel() {
        cancelled = true;
        if (activeCall != null) {
            activeCall.cancel();
        }
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof UploadTask) {
            try {
                UploadTask agent = (UploadTask) obj;
                // Equality is by file path alone; a null path throws inside the try and yields
                // false.
                result = this.filePath.equals(agent.filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void onSuccess(final String taskKey, final String result) {
        if (this.callbackOnMainThread && this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // As in the other three overrides, callback is read only when the runnable
                    // runs, so a cancel that clears it first suppresses the event.
                    if (callback != null) {
                        callback.onLoadSuccess(taskKey, result);
                    }
                }
            });
        } else if (callback != null) {
            callback.onLoadSuccess(taskKey, result);
        }
    }

    @Override
    public void onFailure(final String taskKey, final String errorMsg) {
        if (this.callbackOnMainThread && this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onLoadFailure(taskKey, errorMsg);
                    }
                }
            });
        } else if (callback != null) {
            callback.onLoadFailure(taskKey, errorMsg);
        }
    }

    @Override
    public void onProgress(final String taskKey, final int progress) {
        if (this.callbackOnMainThread && this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onLoadProgress(taskKey, progress);
                    }
                }
            });
        } else if (callback != null) {
            callback.onLoadProgress(taskKey, progress);
        }
    }

    @Override
    public void onStart(final String taskKey) {
        if (this.callbackOnMainThread && this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onLoadStart(taskKey);
                    }
                }
            });
        } else if (callback != null) {
            callback.onLoadStart(taskKey);
        }
    }

    public void upload(String taskKey, String url) {
        // taskKey here is the file path that run passes in.
        File file = new File(taskKey);
        Response response = null;
        onStart(taskKey);

        try {
            MediaType mediaType = MediaType.parse("application/octet-stream");
            // The file part's content type is fixed to application/octet-stream whatever the file
            // holds.
            RequestBody body = RequestBody.create(mediaType, file);
            ProgressRequestBody requestBody = new ProgressRequestBody(body, new ProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long contentLength, boolean done) {
                    reportUploadProgress(taskKey, bytesWritten, contentLength, done);
                }
            });
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("upload", file.getName(), requestBody);

            Request.Builder builder = new Request.Builder();
            // Parameters are added after the file part in HashMap iteration order, and null values
            // are skipped.
            if (formParams != null && formParams.size() > 0) {
                for (String key : formParams.keySet()) {
                    String value = formParams.get(key);
                    if (value != null) {
                        multipartBuilder.addFormDataPart(key, value);
                    }
                }
            }
            Request request = builder.url(url).post(multipartBuilder.build()).build();

            // activeCall is assigned before the cancelled check, so a racing cancel either finds
            // the call and aborts it or has already set the flag checked next.
            activeCall = client.newCall(request);
            if (cancelled) {
                // A Call cancelled before execute makes execute throw an IOException, which lands
                // in the catch below.
                activeCall.cancel();
            }
            response = activeCall.execute();
            if (response != null && response.isSuccessful()) {
                // The whole body is read into a string on the worker thread before it reaches the
                // callback.
                onSuccess(taskKey, response.body().string());
            } else {
                onFailure(taskKey, "上传失败");
            }
        } catch (Exception e) {
            ErrorLogger.log(e.toString());
            e.printStackTrace();
            if (!(e instanceof InterruptedException)) {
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
            // Frees the path key even after a failure, so the same file can be submitted again.
            engine.removeTask(taskKey);
            engine.scheduleNext();
        }
    }

    @Override
    public void run() {
        upload(filePath, url);
    }

    /**
     * 封装的上传进度回调Body
     */
    public static class ProgressRequestBody extends RequestBody {

        //实际的待包装请求体
        public final RequestBody delegate;
        public final ProgressListener listener;
        public BufferedSink bufferedSink;

        public ProgressRequestBody(RequestBody requestBody, ProgressListener listener) {
            this.delegate = requestBody;
            this.listener = listener;
        }

        /**
         * Wraps the real sink so each write goes through first and then updates the running byte
         * count.
         */
        public final Sink sink(Sink sink) {
            return new ForwardingSink(sink) {
                public long bytesWritten = 0L;
                public long contentLength = 0L;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    // The total is fetched on the first write and kept; if the delegate reports 0,
                    // it is asked again on each write.
                    if (contentLength == 0) {
                        contentLength = contentLength();
                    }
                    bytesWritten += byteCount;
                    // done turns true once the count equals the total, for example after two
                    // writes of 4096 bytes against 8192.
                    listener.onProgress(bytesWritten, contentLength, bytesWritten == contentLength);
                }
            };
        }


        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // A new counting sink is created for every writeTo, wrapping the sink passed in.
            bufferedSink = Okio.buffer(sink(sink));
            // The flush pushes the last buffered bytes through the counting sink, so the final
            // progress event fires before writeTo returns.
            delegate.writeTo(bufferedSink);
            bufferedSink.flush();
        }
    }

    /**
     * Receives running byte counts from ProgressRequestBody on whichever thread writes the request
     * body.
     */
    public interface ProgressListener {
        void onProgress(long bytesWritten, long contentLength, boolean done);
    }
}
