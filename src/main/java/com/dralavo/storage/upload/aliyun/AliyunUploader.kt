/*
 * Uploads a local file to Aliyun OSS with short-lived STS credentials. Each upload first posts an
 * STSReq, built from NetworkHolder's request headers, through StsService. A mapper then turns a
 * successful WupResult into an AliyunUploadRequest, reusing or rebuilding the shared OSS client
 * through initClient, and flatMap hands that request to an upload task wrapped by CallObservables.
 * The singleton keeps the last credentials, the endpoint and the client as shared state, so
 * initClient must run before mOss is read, and the mappers call it in that order.
 */
package com.dralavo.storage.upload.aliyun

import android.text.TextUtils
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.dralavo.arch.observable.CallObservables
import com.dralavo.common.ZCOMM.STSReq
import com.dralavo.common.ZCOMM.STSRsp
import com.dralavo.common.ZCOMM.UserId
import com.dralavo.net.wup.converter.WupResult
import upload.UploadProgress
import com.dralavo.storage.upload.core.Uploader
import app.network.config.NetworkHolder
import io.reactivex.Observable
import io.reactivex.functions.Function

object AliyunUploader : Uploader {

    /**
     * These are the credentials mOss was last built with; initClient compares new values against
     * them to decide whether the client can be reused.
     */
    private var mTokenProvider: OSSStsTokenCredentialProvider? = null
    private var mEndPoint: String? = null
    /**
     * This is assigned only in initClient, so reading it before the first successful STS mapping
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mOss: OSS
    /**
     * The Retrofit proxy is created on first use from NetworkHolder's shared Retrofit and reused
     * by every upload afterwards.
     */
    private val mOssServer by lazy { NetworkHolder.getRetrofit().create(StsService::class.java) }

    init {
        OSSLog.enableLog()
    }

    @Synchronized
    private fun initClient(accessKeyId: String, secretKeyId: String, securityToken: String, endpoint: String) {
        // A new client is built on the first call or when any of the key id, secret, token or
        // endpoint changes; identical values keep the existing client. @Synchronized serialises
        // concurrent mappers on this object.
        var needRecreate = mTokenProvider == null
                || mEndPoint == null
                || (mTokenProvider?.accessKeyId != accessKeyId
                || mTokenProvider?.secretKeyId != secretKeyId
                || mTokenProvider?.securityToken != securityToken
                || mEndPoint != endpoint)
        if (needRecreate) {
            mTokenProvider = OSSStsTokenCredentialProvider(accessKeyId, secretKeyId, securityToken)
            mEndPoint = endpoint
            // 配置类
            val conf = ClientConfiguration()
            // Both timeouts are in milliseconds, so 60 * 1000 is 60 seconds.
            conf.connectionTimeout = 60 * 1000  // 连接超时
            conf.socketTimeout = 60 * 1000      // socket超时
            conf.maxConcurrentRequest = 5       // 最大并发请求数
            conf.maxErrorRetry = 2              // 失败后最大重试次数
            mOss = OSSClient(
                    NetworkHolder.getContext(),
                    endpoint,
                    mTokenProvider,
                    conf
            )
        }
    }

    private fun appendExtension(filePath: String, originFileName: String): String {
        // A dot counts only when it comes after the last slash. For "/a.b/file" lastIndexOf(".")
        // is 2 and lastIndexOf("/") is 4, so the result is -1 and the name is returned unchanged.
        val extIndex: Int = filePath.lastIndexOf(".").takeIf { it > filePath.lastIndexOf("/") } ?: -1
        if (extIndex == -1) {
            return originFileName
        }

        // 得到扩展名
        val ext = filePath.substring(extIndex)
        // The length includes the dot: ".jpeg" (5) is appended, while ".tiff2" (6) is dropped and
        // the plain server name is used.
        return if (TextUtils.isEmpty(ext) || ext.length > 5) {
            originFileName
        } else "$originFileName$ext"
    }

    private fun getOssServer(): StsService {
        return mOssServer
    }

    /**
     * A fresh STSReq is built for every upload, carrying the app version, uid, user agent, device
     * id and country from the current headers.
     */
    private fun buildStsRequest(): STSReq {
        val header = NetworkHolder.getRequestHeaders()
        val userId = UserId()
        userId.iAppId = header.versionCode
        userId.lUid = header.userId
        userId.sVersion = header.userAgent
        userId.sGuid = header.deviceId
        userId.sCountry = header.country

        return STSReq().apply { tId = userId }
    }

    /**
     * The chain runs in this order: fetch STS, map it to a request (which may rebuild the client),
     * then flatMap it into the upload Observable; an exception thrown by the mapper arrives as
     * onError.
     */
    override fun uploadFile(filePath: String): Observable<UploadProgress> {
        return getOssServer().fetchSts(buildStsRequest())
            .map(StsUploadMapper(filePath))
            .flatMap(UploadRequestObservable.instance)
    }

    /**
     * This is the same STS-then-map chain, but the last stage uses the progress-reporting task.
     */
    override fun uploadFileWithProgress(filePath: String): Observable<UploadProgress> {
        return getOssServer().fetchSts(buildStsRequest())
            .map(StsProgressMapper(filePath))
            .flatMap(ProgressUploadObservable.instance)
    }

    private class StsUploadMapper(val filePath: String) : Function<WupResult<STSRsp>, AliyunUploadRequest> {
        override fun apply(wupResult: WupResult<STSRsp>): AliyunUploadRequest {
            val fileName: String
            val endPoint: String
            val accessKeyId: String
            val secretKeyId: String
            val securityToken: String
            val bucketName: String
            val url: String
            // Only a non-negative code with data present passes; anything else throws
            // UploadException carrying the code.
            if (wupResult.code >= 0 && wupResult.data != null) {
                val rsp = wupResult.data!!
                accessKeyId = rsp.sAccessKeyId
                secretKeyId = rsp.sAccessKeySecret
                securityToken = rsp.sSecurityToken
                endPoint = rsp.sEndpoint
                initClient(accessKeyId, secretKeyId, securityToken, endPoint)

                // The object name is the server-assigned name plus the local extension, so
                // sFilename "abc" with "/sd/v.mp4" gives "abc.mp4".
                fileName = appendExtension(filePath, rsp.sFilename)
                // Exactly one slash joins domain and name: "cdn/" and "cdn" both yield
                // "cdn/abc.mp4".
                url = if (rsp.sDomain.endsWith("/")) {
                    rsp.sDomain + fileName
                } else {
                    rsp.sDomain + "/" + fileName
                }
                bucketName = rsp.sBucketName

                // mOss is read here, after initClient, so the request carries the client that
                // matches these credentials.
                return AliyunUploadRequest(url, fileName, filePath, bucketName, mOss)
            }

            throw UploadException("getSTS fail code=${wupResult.code}")
        }
    }

    private class UploadRequestObservable : Function<AliyunUploadRequest, Observable<UploadProgress>> {
        companion object {
            /**
             * The mapper holds no state, so one shared instance serves every upload.
             */
            val instance = UploadRequestObservable()
        }

        override fun apply(uploadRequest: AliyunUploadRequest): Observable<UploadProgress> {
            // Each request gets its own AliyunUploadTask, and CallObservables.create wraps it into
            // the Observable that flatMap subscribes to.
            return CallObservables.create(AliyunUploadTask(uploadRequest))
        }
    }

    private class StsProgressMapper(val filePath: String) : Function<WupResult<STSRsp>, AliyunUploadRequest> {

        /**
         * The steps match StsUploadMapper.apply; only the flatMap stage that follows differs.
         */
        override fun apply(wupResult: WupResult<STSRsp>): AliyunUploadRequest {
            val fileName: String
            val endPoint: String
            val accessKeyId: String
            val secretKeyId: String
            val securityToken: String
            val bucketName: String
            val url: String
            if (wupResult.code >= 0 && wupResult.data != null) {
                val rsp = wupResult.data!!
                accessKeyId = rsp.sAccessKeyId
                secretKeyId = rsp.sAccessKeySecret
                securityToken = rsp.sSecurityToken
                endPoint = rsp.sEndpoint
                initClient(accessKeyId, secretKeyId, securityToken, endPoint)

                fileName = appendExtension(filePath, rsp.sFilename)
                url = if (rsp.sDomain.endsWith("/")) {
                    rsp.sDomain + fileName
                } else {
                    rsp.sDomain + "/" + fileName
                }
                bucketName = rsp.sBucketName

                return AliyunUploadRequest(url, fileName, filePath, bucketName, mOss)
            }

            throw UploadException("getSTS fail code=${wupResult.code}")
        }
    }

    private class ProgressUploadObservable : Function<AliyunUploadRequest, Observable<UploadProgress>> {
        companion object {
            val instance = ProgressUploadObservable()
        }

        override fun apply(uploadRequest: AliyunUploadRequest): Observable<UploadProgress> {
            // createWithProgress is used so the task's progress reaches subscribers, unlike the
            // create call in UploadRequestObservable.
            return CallObservables.createWithProgress(AliyunProgressUploadTask(uploadRequest))
        }
    }
}
