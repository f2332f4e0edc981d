package com.bi.musicstore.music

/**
 * Passed to IMusicService.uploadFile. isCancel carries a cancel from outside into the upload.
 */
interface MSUploadListener {
    /**
     * 外部Cancel需要透传至内部
     */
    fun isCancel(): Boolean

    /**
     * @param progress 进度
     */
    fun onProgress(progress: Float)

    /**
     * msg and t may be null.
     */
    fun onFailed(code: Int, msg: String?, t: Throwable?)

    /**
     * @param url 上传成功后的url
     */
    fun onSuccess(url: String, key: String)
}
