package com.dralavo.storage.upload.aliyun

import com.alibaba.sdk.android.oss.OSS

/**
 * 阿里云文件上传的请求参数实体类.
 *
 * @param bucketName bucket 的名称
 * @param uploadFilePath 需要上传的文件路径
 * @param objectName 对象名称
 * @param url 上传成功后保存的地址
 */
data class AliyunUploadRequest(
    val url: String,
    val objectName: String,
    val uploadFilePath: String,
    val bucketName: String,
    val oss: OSS
)
