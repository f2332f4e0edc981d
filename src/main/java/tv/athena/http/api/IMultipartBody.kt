/*
 * Describes one file upload part: field name, file, optional file name and MIME type.
 */
package tv.athena.http.api

import java.io.File

/**
 * @annotation   ： 针对文件上传的一个简单的对象
 */
interface IMultipartBody {
    companion object

    fun getName(): String

    fun getFile(): File

    fun getFileName(): String?

    fun getMimeType(): String
}
