/*
 * Streams a local file as an OkHttp request body in 8192-byte steps, reporting the bytes written
 * and the file's length after each step. Any error is reported to the listener and then rethrown.
 */
package com.dralavo.storage.upload.gcs.request

import java.io.File
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

/** The file at uploadFilePath as a request body, telling the listener how much is written and any error. */
class UploadFileRequestBody(private val uploadFilePath: String?, private val listener: ProgressListener) : RequestBody() {

    interface ProgressListener {
        fun onProgress(uploadFilePath: String, curr: Long, total: Long)
        fun onError(throwable: Throwable)
    }

    /**
     * A null path becomes an empty one.
     */
    private val file = File(uploadFilePath ?: "")

    override fun contentType(): MediaType? = null

    /**
     * Read from the file each time it is asked.
     */
    override fun contentLength(): Long = file.length()

    override fun writeTo(sink: BufferedSink) {
        try {
            file.source().use { source ->
                val total = file.length()
                var written = 0L
                while (true) {
                    // Moves up to 8192 bytes into the sink's buffer. The flush after it pushes
                    // them out before progress is reported.
                    val read = source.read(sink.buffer, 8192)
                    if (read == -1L) break
                    sink.flush()
                    written += read
                    listener.onProgress(file.path, written, total)
                }
            }
        } catch (e: Exception) {
            listener.onError(e)
            // Rethrown so the call itself fails as well.
            throw e
        }
    }
}
