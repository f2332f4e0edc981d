/*
 * Registers an existing file with the device media library so galleries can list it. It chooses a
 * video or image MIME type from the file name and inserts a MediaStore row describing the file. It
 * then broadcasts a media-scanner request for the same path. The insert and the broadcast are
 * independent, so a failed insert is only logged and the scan request is still sent.
 */
package com.ai.fly.utils

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore

import java.io.File
import java.io.IOException

object MediaScanHelper {

    val videoMimeType = "video/*"
    val imageMimeType = "image/*"

    @Throws(IOException::class)
    fun insertMediaAndScan(context: Context, file: File) {
        // Fails early with IOException when the file is missing, before any MediaStore row or scan
        // request is made.
        if (!file.exists()) {
            throw IOException("File NOT exist! " + file.absolutePath)
        }

        val app = context.applicationContext
        val contentResolver = app.contentResolver
        var mimeType = imageMimeType
        // Only a case-sensitive ".mp4" suffix selects video; any other name, e.g. "clip.MP4" or
        // "a.mov", is registered as an image.
        if (file.name.endsWith(".mp4")) {
            mimeType = videoMimeType
        }
        contentResolver?.let {
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.TITLE, file.name)
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            values.put(MediaStore.MediaColumns.DATA, file.absolutePath)
            values.put(MediaStore.MediaColumns.SIZE, file.length())
            //声明本质上是图片还是视频，不声明当文件处理
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)

            val mediaUri =
                if (mimeType == videoMimeType) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            try {
                contentResolver.insert(mediaUri, values)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        scanIntent.data = Uri.fromFile(file)
        app.sendBroadcast(scanIntent)
    }
}
