/*
 * Helpers for copying files, checking storage, triggering media scans and running HTTP downloads
 * and uploads. copyFile checks its arguments, delegates the copy to doCopyFile and turns any
 * failure into false. DownloadRequest.download and UploadRequest.doUpload block the calling thread
 * on an HTTP call that carries the CommonUtils2 user agent. Both catch exceptions and return a
 * result object whose exception field holds the failure. Download start, success and failure
 * callbacks are posted through ThreadUtil's handler. DownloadTask, UploadTask and CopyFileTask
 * wrap these calls as runnables.
 */
package com.ai.fly.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.ai.fly.base.bean.DownloadResult;
import com.ai.fly.base.bean.ImageUploadResult;
import com.google.gson.Gson;
import com.dralavo.commonutil.thread.ThreadUtil;
import com.dralavo.commonutil.util.AppCacheFileUtil;
import com.dralavo.commonutil.util.ErrorLogger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

import net.HttpClients;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FileUtils {
    /**
     * Closes a {@link Closeable}, ignoring any {@code IOException}.
     *
     * @param closeable          the object to close, may be null or already closed
     */
    public static void closeQuietly(Closeable closeable)  {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }

    /**
     * Copy file from source to destination.
     *
     * @param source        source file
     * @param destination   destination file
     *
     * @return true if success, false otherwise
     */
    public static boolean copyFile(File source, File destination) {
        // Every check throws inside the try, so every reason ends in the catch and becomes false;
        // the caller sees only a printed stack trace.
        try {
            if (source == null) {
                throw new NullPointerException("Source must not be null");
            }
            if (destination == null) {
                throw new NullPointerException("Destination must not be null");
            }
            if (!source.exists()) {
                throw new FileNotFoundException("Source '" + source + "' does not exist");
            }
            if (source.isDirectory()) {
                throw new IOException("Source '" + source + "' exists but is a directory");
            }
            // Canonical paths catch different spellings of the same file, such as one containing
            // "..". Without this check, opening the output stream would truncate the source before
            // it is read.
            if (source.getCanonicalPath().equals(destination.getCanonicalPath())) {
                throw new IOException("Source '" + source + "' and destination '" + destination + "' are the same");
            }
            File parentFile = destination.getParentFile();
            // mkdirs returns false when the directory already exists, which is why isDirectory is
            // also checked.
            if (parentFile != null) {
                // Create parent file path
                if (!parentFile.mkdirs() && !parentFile.isDirectory()) {
                    throw new IOException("Destination '" + parentFile + "' directory cannot be created");
                }
            }
            // An existing read-only destination is refused before any stream is opened.
            if (destination.exists() && !destination.canWrite()) {
                throw new IOException("Destination '" + destination + "' exists but is read-only");
            }

            // copy file
            doCopyFile(source, destination, true);

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Internal copy file method
     *
     * @param srcFile source file
     * @param destFile destination file
     * @param preserveFileDate   preserve last modified time or not
     */
    public static void doCopyFile(File srcFile, File destFile, boolean preserveFileDate) throws IOException {
        /**
         * stream for copying
         */
        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel input = null;
        FileChannel output = null;
        try {
            // Opening an output stream on a directory would fail anyway; this check gives a
            // clearer message first.
            if (destFile.exists() && destFile.isDirectory()) {
                throw new IOException("Destination '" + destFile + "' exists but is a directory");
            }

            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(destFile);
            input  = fis.getChannel();
            output = fos.getChannel();
            // Copies in requests capped at 31457280 bytes and advances pos by the bytes actually
            // moved, since transferFrom may move fewer. A 70,000,000-byte file asks for
            // 31,457,280, then 31,457,280, then 7,085,440.
            long size = input.size();
            long pos = 0;
            long count = 0;
            while (pos < size) {
                count = size - pos > 31457280 ? 31457280 : size - pos;
                pos += output.transferFrom(input, pos, count);
            }
        } finally {
            // closeQuietly ignores IOExceptions, so all four closes run even if one fails.
            closeQuietly(output);
            closeQuietly(fos);
            closeQuietly(input);
            closeQuietly(fis);
        }

        // Lengths are compared after the streams are closed, so a short copy surfaces as an
        // IOException.
        if (srcFile.length() != destFile.length()) {
            throw new IOException("Failed to copy full contents from '" + srcFile + "' to '" + destFile + "'");
        }

        if (preserveFileDate) {
            // Runs only after a complete copy; the boolean returned by setLastModified is not
            // used.
            destFile.setLastModified(srcFile.lastModified());
        }
    }

    public static long getExternalAvailableMb() {
        // Stays -1 when external storage is not mounted.
        long externalAvailableMb = -1;

        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(sdcardDir.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            // For example, a block size of 4096 and 262,144 free blocks gives 1,073,741,824 bytes,
            // which is 1024 MB.
            externalAvailableMb = (blockSize * availableBlocks) / 1024 / 1024;
        }

        return externalAvailableMb;
    }

    public static void scanMediaFile(Context context, File file) {
        try {
            // The parent directory drives the second scan. A file with no parent gives null, and
            // the resulting exception is swallowed by the Throwable catch.
            File fileDirectory = file.getParentFile();

            // handle image
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

            // KitKat and later scan the directory path through MediaScannerConnection; older
            // versions broadcast a media-mounted intent for the directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(context, new String[]{fileDirectory.getAbsolutePath()}, null, null);
            } else {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(fileDirectory)));
            }
        } catch (Throwable r2) {
            r2.printStackTrace();
        }
    }

    public static UploadRequest newUploadRequest(Object tag, File file, String url) {
        return new UploadRequest(tag, file, url);
    }

    /**
     * onStart receives destPath, which may be null. onSuccess receives the final absolute path,
     * onFailure a message, and onProgress a percentage.
     */
    public interface DownloadListener {
        void onStart(String path);

        void onSuccess(String file);

        void onFailure(String msg);

        void onProgress(int progress);
    }

    public static class DownloadRequest {
        public String url;
        public String destPath;
        public Object tag;

        /**
         * Holds the Call of the most recent download started by this request.
         */
        public Call client;

        public DownloadListener listener;

        public static DownloadResult runDownload(DownloadRequest request) {
            return request.download();
        }

        public final DownloadResult download() {

            // onStart is posted rather than called directly, so it may run after the network call
            // has already begun.
            ThreadUtil.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStart(destPath);
                    }
                }
            });

            DownloadResult result = null;
            Exception exception = null;
            boolean canWrite = false;

            try {
                Request.Builder builder = new Request.Builder();
                if (tag != null) {
                    builder.tag(tag);
                }
                // 设置ua
                builder.a("Dw-Ua", CommonUtils2.getUserAgent());
                Request request = builder.p(url).a("Content-Type", "application/octet-stream").build();

                client = HttpClients.getInstance().newCall(request);
                // execute blocks the calling thread until the response arrives.
                Response response = client.execute();

                // The cache temp directory is used only when destPath is empty.
                File tempDir = AppCacheFileUtil.getCacheDir("temp");
                // Takes the extension from the last dot before any query string. For example,
                // ".../clip.mp4?t=1" gives ".mp4".
                int pos = url.lastIndexOf('.');
                String ext = null;
                if (pos != -1) {
                    int posSearch = url.indexOf("?");
                    if (posSearch == -1) {
                        posSearch = url.length();
                    }
                    pos = url.lastIndexOf('.', posSearch);
                    if (pos != -1) {
                        ext = url.substring(pos, posSearch);
                    }
                    // A candidate of ten or more characters is dropped, so the Content-Type
                    // fallback below decides the extension.
                    if (ext != null && ext.length() >= 10) {
                        ext = null;
                    }
                }

                // In the else branch the body is closed and an IOException is thrown, sending
                // control to the failure path below.
                if (response.l()) {
                    result = new DownloadResult();

                    InputStream inputStream = response.body().byteStream();

                    long total = -1;
                    try {
                        // A missing or unparsable Content-Length leaves total at -1, which turns
                        // off progress reports.
                        total = Long.parseLong(response.header("Content-Length", "-1"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Falls back to the MimeTypes table, then to ".tmp" when the type is unknown.
                    if (TextUtils.isEmpty(ext)) {
                        String mimeType = response.header("Content-Type");
                        ext = MimeTypes.getExtension(mimeType);
                        if (TextUtils.isEmpty(ext)) {
                            ext = ".tmp";
                        }
                    }

                    File destFile;
                    if (TextUtils.isEmpty(destPath)) {
                        // Produces a name such as "dl_<current millis>.mp4" inside the temp
                        // directory.
                        destFile = new File(tempDir, "dl_" + System.currentTimeMillis() + ext);
                    } else {
                        // Data goes to destPath plus ".temp" first. canWrite is recorded so a
                        // failure message can report it.
                        destFile = new File(destPath + ".temp");
                        destFile.createNewFile();

                        canWrite = destFile.canWrite();
                    }

                    FileOutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(destFile);

                        byte[] buffer = new byte[8192];
                        int readBytes = 0;

                        long recv = 0;
                        // Progress is recv * 100 / total; for example, 512 of 2048 bytes reports
                        // 25.
                        while ((readBytes = inputStream.read(buffer)) != -1) {
                            recv += readBytes;

                            outputStream.write(buffer, 0, readBytes);

                            if (listener != null && total > 0) {
                                // Unlike the other callbacks, onProgress is called directly on the
                                // downloading thread, not posted.
                                listener.onProgress((int) (recv * 100 / total));
                            }
                        }
                    } finally {
                        closeQuietly(outputStream);
                        closeQuietly(inputStream);
                    }

                    if (!TextUtils.isEmpty(destPath)) {
                        File realFile = new File(destPath);
                        // Renames the finished ".temp" file to destPath; result.file names
                        // destPath.
                        destFile.renameTo(realFile);
                        result.file = realFile;
                    } else {
                        result.file = destFile;
                    }

                    result.res = true;

                    // Copied to a final local so the posted runnable can read it.
                    final File finished = result.file;

                    ThreadUtil.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSuccess(finished.getAbsolutePath());
                            }
                        }
                    });
                } else {
                    closeQuietly(response.body());
                    throw new IOException("Download failed");
                }
            } catch (Exception ex) {
                // The exception is logged and kept, so it ends up in result.exception.
                ErrorLogger.log(ex.toString());
                exception = ex;

                // Final copies let the posted runnable read these values.
                final boolean canWrite1 = canWrite;
                final Exception exception1 = exception;

                ThreadUtil.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFailure(exception1.toString() + ", file canWrite:" + canWrite1);
                        }
                    }
                });
            }

            // Guarantees a non-null result on failure, with res left at its default.
            if (result == null) {
                result = new DownloadResult();
            }

            result.exception = exception;
            return result;
        }

        public static DownloadListener getListener(DownloadRequest request) {
            return request.listener;
        }

        public static String getDestPath(DownloadRequest request) {
            return request.destPath;
        }
    }

    /**
     * Two requests count as equal when they share a file path; equals and hashCode use only path.
     */
    public static class UploadRequest {
        public File file;
        public Object tag;
        /**
         * The constructor always assigns url, so this initial value is replaced.
         */
        public String url = "http://fileupload.example/fileupload";

        /**
         * Only execute2 sets this flag; executeRequest and doUpload ignore it.
         */
        public boolean executed;
        public String path;

        public Call call;

        public UploadRequest(Object tag, File file, String url) {
            this.file = file;
            this.tag = tag;
            this.url = url;

            // path stays null when file is null, and all such requests are equal to each other.
            if (file != null) {
                path = file.getAbsolutePath();
            }
        }

        /**
         * Does nothing until doUpload has stored a Call.
         */
        public void cancel() {
            if (call != null) {
                call.cancel();
            }
        }

        public static ImageUploadResult executeRequest(UploadRequest request) {
            return request.doUpload();
        }

        public ImageUploadResult execute2() {
            // The check and the set happen under one lock, so only the first call uploads and any
            // later call throws IllegalStateException.
            synchronized(this) {
                if (executed)
                    throw new IllegalStateException("已经执行过");
                executed = true;
            }
            return doUpload();
        }

        public String getPath() {
            return this.path;
        }

        public final ImageUploadResult doUpload() {
            ImageUploadResult result = null;
            Exception exception = null;
            try {
                // The file is sent as the multipart part "upload" under its own name. A null file
                // throws here and ends as ret -1.
                RequestBody requestBody = RequestBody.create(MediaType.d("application/octet-stream"), file);
                MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.f)
                        .addFormDataPart("upload", file.getName(), requestBody)
                        .build();

                // The target address is resolved through UploadResourceUtil before the request is
                // built.
                String realUrl = UploadResourceUtil.resolveUrl(url);

                Request.Builder builder = new Request.Builder();
                if (tag != null) {
                    builder.tag(tag);
                }
                // 设置ua
                builder.a("Dw-Ua", CommonUtils2.getUserAgent());
                Request request = builder.p(realUrl).k(multipartBody).build();

                // Stored so cancel() can stop this call from another thread.
                call = HttpClients.getInstance().newCall(request);
                Response response = call.execute();
                if (response.l()) {
                    String json = response.body().string();

                    // res becomes true only when the parsed JSON has a non-empty pic.
                    result = new Gson().fromJson(json, ImageUploadResult.class);
                    if (result != null && !TextUtils.isEmpty(result.pic))
                        result.res = true;
                } else {
                    closeQuietly(response.body());
                }
            } catch (Exception ex) {
                exception = ex;
            }

            // ret -1 marks cases where no result could be parsed, including exceptions and
            // unsuccessful responses.
            if (result == null) {
                result = new ImageUploadResult();
                result.ret = -1;
            }

            result.exception = exception;

            return result;
        }

        @Override
        public boolean equals(Object other) {
            boolean result = false;
            if (other instanceof UploadRequest) {
                UploadRequest otherRequest = (UploadRequest)other;
                // Two null paths count as equal; otherwise path equality decides.
                if ((path == null && otherRequest.path == null) ||
                        (path != null && path.equals(otherRequest.path))) {
                    result = true;
                }
            }
            return result;
        }

        @Override
        public int hashCode() {
            return path == null ? 0 : path.hashCode();
        }
    }

}
