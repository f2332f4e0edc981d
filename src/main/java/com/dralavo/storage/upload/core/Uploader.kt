/*
 * Declares two upload calls, each turning a local file path into an RxJava Observable of
 * UploadProgress.
 */
package com.dralavo.storage.upload.core

import androidx.annotation.Keep
import io.reactivex.Observable
import upload.UploadProgress

/**
 * desc: oss 上传接口
 */
@Keep
interface Uploader {

    fun uploadFile(filePath: String):Observable<UploadProgress>

    fun uploadFileWithProgress(filePath: String):Observable<UploadProgress>

}
