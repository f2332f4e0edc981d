package com.dralavo.storage.upload.aliyun

/**
 * 阿里云上传异常.
 */
class UploadException(msg: String) : Exception(msg)
