/*
 * Copies a local file into the shared gallery through MediaStore. It guesses the MIME type from
 * the file name, picks the image or video collection and folder from that, inserts a row and
 * streams the file's bytes into it.
 */
package com.ai.fly.utils

import android.content.ContentValues
import android.provider.MediaStore
import java.io.File
import java.net.URLConnection
import tv.athena.util.RuntimeInfo

object MediaSaver {
    /**
     * Copies a file into the gallery through MediaStore (Android 10 and later), as displayName in
     * Pictures/<folder> (images) or Movies/<folder> (videos); false when it could not be written.
     */
    @JvmStatic
    fun saveToMediaStore(path: String?, displayName: String, folder: String): Boolean {
        val file = path?.let { File(it) }?.takeIf { it.isFile } ?: return false
        // A name with no known extension falls back to image/jpeg, so such a file goes to
        // Pictures.
        val mime = URLConnection.guessContentTypeFromName(file.name) ?: "image/jpeg"
        val video = mime.startsWith("video")
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            put(MediaStore.MediaColumns.MIME_TYPE, mime)
            put(MediaStore.MediaColumns.RELATIVE_PATH, (if (video) "Movies/" else "Pictures/") + folder)
        }
        val resolver = RuntimeInfo.getAppContext().contentResolver
        val collection = if (video) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val uri = resolver.insert(collection, values) ?: return false
        return try {
            // Returns true only when the resolver gave an output stream to copy into.
            resolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } } != null
        } catch (e: Exception) {
            // A failed copy deletes the inserted row, so no half-written entry stays in the
            // gallery.
            resolver.delete(uri, null, null)
            false
        }
    }
}
