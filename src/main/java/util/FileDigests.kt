package util

import java.io.File
import java.net.URLConnection

/** What a file holds, as an upload declares it. */
object FileDigests {
    fun getMimeType(file: File): String =
        URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
}
