/*
 * Resolves a lyric URL to a local file in the app's resource directory and reports the result
 * through LyricCallback. A file already present under the URL's last path name is reused;
 * otherwise FileDownloader fetches it. Downloads are keyed by a caller-supplied tag, and
 * cancelDownload stops one by that same tag.
 */
package com.ai.material.videoeditor3.lrc;

import android.net.Uri;
import android.text.TextUtils;

import com.dralavo.storage.downloader.DownloadListener;
import com.dralavo.storage.downloader.DownloadResult;
import com.dralavo.storage.downloader.FileDownloader;
import com.yy.bi.videoeditor.interfaces.AppServices;

import java.io.File;

import logging.Logger;

public class LyricUtils {

    public static LyricUtils INSTANCE = new LyricUtils();

    public static LyricUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Always answers through the callback: a local file path, or "" when the URL is empty, has no
     * usable file name or the download fails.
     */
    public void downloadLyric(String tag, String lyricUrl, LyricCallback callback) {

        if (TextUtils.isEmpty(lyricUrl)) {
            Logger.info("LyricUtils", "LyricUrl empty");
            callback.onResult("");
            return;
        }

        Uri resouseUri = Uri.parse(lyricUrl);
        // Uri.getLastPathSegment decodes escapes, so "lyrics/a%2Fb.lrc" yields "a/b.lrc". Wrapping
        // it in File and taking getName keeps only "b.lrc", so the name cannot carry directory
        // parts into the resource directory.
        String resourceName = new File(resouseUri.getLastPathSegment()).getName();
        // The names "." and ".." would point at the resource directory itself or its parent rather
        // than a file, so they are refused like an empty name.
        if (TextUtils.isEmpty(resourceName) || ".".equals(resourceName) || "..".equals(resourceName)) {
            Logger.info("LyricUtils", "LyricUrl has no usable file name");
            callback.onResult("");
            return;
        }
        File resource = new File(AppServices.getInstance().getPathProvider().getResourceDir(), resourceName);
        // A cached file counts as soon as it exists; its contents and size are not checked, so a
        // partial file left behind would be returned as is.
        if (resource.exists()) {
            Logger.info("LyricUtils", "download Lyric back : " + resource.getAbsolutePath());
            callback.onResult(resource.getAbsolutePath());
            return;
        }

        // The tag passed here is what cancelDownload must receive to stop this transfer. On
        // success the callback gets the path the downloader reports, not necessarily resource.
        FileDownloader.download(tag, resouseUri.toString(), resource.getAbsolutePath(), new DownloadListener<DownloadResult>() {
            @Override
            public void onSuccess(Object object, DownloadResult fileResponse) {
                Logger.info("LyricUtils", "download Lyric success : " + fileResponse.path);
                callback.onResult(fileResponse.path);
            }

            @Override
            public void onFailure(Object object, DownloadResult fileResponse) {
                Logger.error("LyricUtils", "download Lyric fail", fileResponse.error);
                callback.onResult("");
            }
        });
    }

    public void cancelDownload(String tag){
        FileDownloader.cancel(tag);
    }

    public interface LyricCallback {
        void onResult(String path);
    }

}
