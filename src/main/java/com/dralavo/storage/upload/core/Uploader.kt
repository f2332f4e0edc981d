package com.dralavo.storage.upload.core

import androidx.annotation.Keep
import io.reactivex.z
import model.UploadProgress

/**
 * desc: oss 上传接口
 */
@Keep
interface Uploader {

    fun uploadFile(filePath: String):z<UploadProgress>

    fun uploadFileWithProgress(filePath: String):z<UploadProgress>

}
