package com.ai.fly.utils

import android.media.MediaMetadataRetriever
import java.io.File

object VideoMediaHelper {
    /** The size, duration and frame size of a local video; null when there is no such file. */
    @JvmStatic
    fun extractLocalVideoInfo(path: String): VideoMediaInfo? {
        val file = File(path)
        if (!file.isFile) return null
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            fun read(key: Int) = retriever.extractMetadata(key)?.toLongOrNull() ?: 0L
            VideoMediaInfo(
                file.length(),
                read(MediaMetadataRetriever.METADATA_KEY_DURATION),
                read(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt(),
                read(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()
            )
        } catch (e: RuntimeException) {
            VideoMediaInfo(file.length(), 0, 0, 0)
        } finally {
            retriever.release()
        }
    }
}
