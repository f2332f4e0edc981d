package com.ai.fly.utils

import android.media.MediaMetadataRetriever
import java.io.File

/** Reads what the post reports need of a local video. */
object VideoMediaHelper {

    /** The video's size, duration and frame size; null when the file is missing. A field the file doesn't carry is 0. */
    @JvmStatic
    fun extractLocalVideoInfo(path: String?): VideoMediaInfo? {
        val file = path?.let { File(it) }?.takeIf { it.isFile } ?: return null
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(file.absolutePath)
            fun read(key: Int) = retriever.extractMetadata(key)?.toLongOrNull() ?: 0L
            VideoMediaInfo(file.absolutePath, file.length(), read(MediaMetadataRetriever.METADATA_KEY_DURATION),
                read(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt(), read(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt())
        } catch (e: RuntimeException) {
            VideoMediaInfo(file.absolutePath, file.length(), 0, 0, 0)
        } finally {
            retriever.release()
        }
    }
}
