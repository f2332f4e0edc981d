/*
 * Downloads a music item's audio file and, if it has one, its beat config file. Progress is
 * reported by mutating the item and posting an MSDownloadStateChangedEvent through Sly after each
 * change. download resolves the local music path first. With a non-empty beat config URL,
 * downloadBeatConfig fetches that file and starts downloadMusic only from its success callback;
 * otherwise downloadMusic runs directly. Within each stage the state goes NORMAL on subscribe,
 * then DOWNLOADING with progress while loading, then ERROR on failure. FINISH is set only when the
 * music file arrives, so a beat config failure leaves the item in ERROR and its music is never
 * fetched.
 */
package com.bi.musicstore.music.downloader

import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicStoreAPI.DownLoadState
import com.bi.musicstore.music.utils.MusicStoreUtils
import com.dralavo.storage.downloader.DownloadInfo
import com.dralavo.storage.downloader.DownloadListener
import com.dralavo.storage.downloader.Downloader
import io.reactivex.disposables.Disposable
import tv.athena.core.sly.Sly
import app.log2.Logger

object MSDownloader {

    private const val TAG = "MSDownloader"

    private fun downloadBeatConfig(item: MusicItem) {
        Logger.info(TAG, "startDownloadBeatConfig $item")
        item.beatConfigUrl?.let {
            if (it.isNotEmpty()) {

                // The file name comes from the URL's last path segment, so two items whose beat
                // URLs end in the same segment share one local path.
                val beatConfigPath = getBeatName(it, item.name!!)
                val beatPath: String
                try {
                    // If no directory can be created, the beat stage is dropped and the music
                    // still downloads, leaving beatConfigPath unchanged.
                    beatPath = MusicStoreUtils.getDownloadDir("beatConfig", beatConfigPath)
                } catch (e: Exception) {
                    Logger.errorWithThrowable(TAG, "startDownloadBeatConfig Can't create data dir", e)
                    downloadMusic(item)
                    return
                }
                // The path is recorded before the transfer starts, so it is set even if the
                // download later fails; checkBeatConfig would then end in a file-not-found error.
                item.beatConfigPath = beatPath
                Downloader.download(
                    it, it,
                    beatPath,
                    object : DownloadListener<DownloadInfo<*>> {
                        override fun onSubscribe(id: Any?, disposable: Disposable) {
                            super.onSubscribe(id, disposable)
                            // This overwrites the DOWNLOADING state set in download, so listeners
                            // briefly see NORMAL with progress 0.
                            item.state = DownLoadState.NORMAL
                            item.musicProgress = 0
                            Sly.postMessage(MSDownloadStateChangedEvent(item))
                        }

                        override fun onSuccess(url: Any?, info: DownloadInfo<*>?) {
                            // Chaining here makes the music download wait for the beat file; the
                            // item keeps its last DOWNLOADING progress until the music stage
                            // subscribes.
                            downloadMusic(item)
                        }

                        override fun onFailure(url: Any?, info: DownloadInfo<*>?) {
                            Logger.errorf(
                                TAG,
                                "startDownloadMusic onErrorResponse = %s",
                                info?.errorInfo.toString()
                            )
                            // On failure the chain stops here; downloadMusic is not called, so the
                            // item ends in ERROR with no music file.
                            item.state = DownLoadState.ERROR
                            Sly.postMessage(MSDownloadStateChangedEvent(item))
                        }

                        override fun onLoading(url: Any?, data: DownloadInfo<*>?) {
                            super.onLoading(url, data)
                            data?.run {
                                // Progress is the percentage of bytes received, truncated; for
                                // example, current 512 of total 2048 gives 0.25 × 100, which is
                                // 25.
                                val progress: Int = (current * 1.0f / total * 100).toInt()
                                Logger.debugf(TAG, "startDownloadMusic progress = %s", progress)

                                item.state = DownLoadState.DOWNLOADING
                                item.musicProgress = progress

                                Sly.postMessage(MSDownloadStateChangedEvent(item))
                            }
                        }
                    }
                )

                // This return keeps the method from falling through to downloadMusic; in this
                // branch the music download starts only from onSuccess.
                return
            }
        }
        // This is reached when beatConfigUrl is null or empty.
        downloadMusic(item)
    }

    /**
     * 音乐下载
     */
    private fun downloadMusic(item: MusicItem) {
        // This relies on download having already checked musicUrl and set musicPath, since both
        // are passed unchecked.
        Downloader.download(
            item.musicUrl,
            item.musicUrl,
            item.musicPath,
            object : DownloadListener<DownloadInfo<*>> {
                override fun onSubscribe(id: Any?, disposable: Disposable) {
                    super.onSubscribe(id, disposable)
                    item.state = DownLoadState.NORMAL
                    item.musicProgress = 0
                    Sly.postMessage(MSDownloadStateChangedEvent(item))
                }

                override fun onSuccess(url: Any?, info: DownloadInfo<*>?) {
                    Logger.info(TAG, "startDownloadMusic music download success!")
                    // This is the only place FINISH is set, and it applies to the music file
                    // alone.
                    item.state = DownLoadState.FINISH
                    Sly.postMessage(MSDownloadStateChangedEvent(item))
                }

                override fun onFailure(url: Any?, info: DownloadInfo<*>?) {
                    Logger.errorf(TAG, "startDownloadMusic onErrorResponse = %s", info?.errorInfo.toString())
                    item.state = DownLoadState.ERROR
                    Sly.postMessage(MSDownloadStateChangedEvent(item))
                }

                override fun onLoading(id: Any?, data: DownloadInfo<*>?) {
                    super.onLoading(id, data)
                    data?.run {
                        // The same truncated percentage as the beat stage, so progress restarts
                        // from 0 when this stage begins.
                        val progress: Int = (current * 1.0f / total * 100).toInt()
                        Logger.debugf(TAG, "startDownloadMusic progress = %s", progress)

                        item.state = DownLoadState.DOWNLOADING
                        item.musicProgress = progress

                        Sly.postMessage(MSDownloadStateChangedEvent(item))
                    }
                }
            }
        )
    }

    private fun getBeatName(httpUrl: String, musicName: String?): String {
        // Example: "a/b/beat" becomes "beat.rs", and "a/b/beat.json" stays "beat.json". A URL with
        // no slash falls back to the music name, or to the current time in milliseconds when the
        // name is null.
        var name = if (httpUrl.lastIndexOf("/") != -1) {
            httpUrl.substring(httpUrl.lastIndexOf("/") + 1)
        } else {
            (musicName ?: System.currentTimeMillis().toString()) + ".rs"
        }

        if (!name.contains(".")) {
            name += ".rs"
        }
        return name
    }

    private fun getMusicName(httpUrl: String, musicName: String?): String {
        // Example: "a/b/song" becomes "song.mp3", and "a/b/song.m4a" keeps its extension. With no
        // slash and musicName "Hello", the result is "Hello.mp3".
        var name = if (httpUrl.lastIndexOf("/") != -1) {
            httpUrl.substring(httpUrl.lastIndexOf("/") + 1)
        } else {
            (musicName ?: System.currentTimeMillis().toString()) + ".mp3"
        }

        if (!name.contains(".")) {
            name += ".mp3"
        }
        return name
    }

    fun cancelDownload(musicItem: MusicItem?) {
        // A null item does nothing, and no state or event is changed here by cancelling.
        if (musicItem != null) {
            // The beat config download is cancelled first, then the download keyed by the music URL.
            musicItem.beatConfigUrl?.let { if (it.isNotEmpty()) Downloader.cancel(it) }
            musicItem.musicUrl?.let { Downloader.cancel(it) }
        }
    }

    /**
     * 下載本地音乐資源文件
     */
    fun download(musicItem: MusicItem) {
        val httpUrl = musicItem.musicUrl
        // With no URL, the item is marked ERROR and announced, and neither file is downloaded.
        if (httpUrl.isNullOrEmpty()) {
            Logger.debugDefault(TAG, "startDownloadMusic url is null musicItem: $musicItem")
            musicItem.state = DownLoadState.ERROR
            Sly.postMessage(MSDownloadStateChangedEvent(musicItem))
            return
        }
        val musicName = getMusicName(httpUrl, musicItem.name)
        val musicPath: String
        try {
            musicPath = MusicStoreUtils.getDownloadDir("musicstore", musicName)
        } catch (e: Exception) {
            Logger.errorWithThrowable(TAG, "startDownloadMusic Can't create data dir", e)
            // A directory failure is reported the same way as a missing URL.
            musicItem.state = DownLoadState.ERROR
            Sly.postMessage(MSDownloadStateChangedEvent(musicItem))
            return
        }
        // The path is stored before any transfer so downloadMusic can read it after the optional
        // beat stage.
        musicItem.musicPath = musicPath

        musicItem.musicProgress = 0
        // These values are set without posting an event; the first event comes from the first
        // stage's onSubscribe.
        musicItem.state = DownLoadState.DOWNLOADING

        //下載節拍點
        if (musicItem.beatConfigUrl != null && musicItem.beatConfigUrl!!.isNotEmpty()) {
            downloadBeatConfig(musicItem)
        } else {
            downloadMusic(musicItem)
        }
    }

}
