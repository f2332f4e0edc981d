/*
 * Gives the HTTP layer a form field name, a MIME type and a file through the IMultipartBody
 * getters.
 */
package body

import java.io.File
import tv.athena.http.api.IMultipartBody

/** One file of a multipart upload. */
class FilePart(
    private val contentType: String,
    private val name: String,
    private val fileName: String?,
    private val file: File
) : IMultipartBody {
    override fun getName(): String = name

    override fun getFile(): File = file

    /**
     * Without an explicit name, the file's own name is sent.
     */
    override fun getFileName(): String? = fileName ?: file.name

    override fun getMimeType(): String = contentType
}
