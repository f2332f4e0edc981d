/*
 * Holds the mutable settings for one Cloud Storage upload and builds the resumable-upload URL and
 * the result URL from them.
 */
package com.dralavo.storage.upload.gcs.request

import androidx.annotation.Keep

@Keep
data class GcsUploadRequest(
        var uploadUrl: String? = null,
        var token: String? = null,
        var objectName: String? = null,
        var uploadFilePath: String? = null,
        var bucketName: String? = null,
        var domain: String? = null,  //google cs 上传域名，用于组装完整的资源路径: http://cdn.example/bg/xxx.png
        var cacheControl: String? = null
) {
    /**
     * @Description: 获取 gcs 断点续传上传的 url 地址，由桶名称和对象名组装
     */
    fun gcsResumableMateUrl(): String {
        // Bucket b1 and object a.png give GCS_UPLOAD_BASE +
        // "b1/o?uploadType=resumable&name=a.png". The name is inserted as is.
        return "$GCS_UPLOAD_BASE$bucketName/o?uploadType=resumable&name=$objectName"
    }

    fun resultUrl(): String? {
        // Joins domain and objectName with no separator, so "d/" plus "bg/x.png" gives
        // "d/bg/x.png". A null field becomes the text "null".
        return "$domain$objectName"
    }

    companion object {
        private const val GCS_UPLOAD_BASE = "https://storage.googleapis.com/upload/storage/v1/b/"

    }
}
