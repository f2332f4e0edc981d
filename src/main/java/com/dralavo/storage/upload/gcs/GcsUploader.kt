/*
 * Uploads a local file to Google Cloud Storage through a reactive chain shared by both entry
 * points. First a storage token is fetched using the caller's app and device identity. That token
 * becomes a GcsUploadRequest carrying the object name, bucket, domain, access token and cache
 * setting, which is then used to open a resumable session. The session location is written back
 * onto that same request object. Only after that does the chain hand the request to an upload
 * call: UploadFileCall for uploadFile, or UploadFileMultiCall with progress reporting for
 * uploadFileWithProgress.
 */
package com.dralavo.storage.upload.gcs

import android.text.TextUtils
import app.network.config.NetworkHolder
import com.dralavo.arch.observable.CallObservables
import com.dralavo.common.ZCOMM.StorageTokenReq
import com.dralavo.common.ZCOMM.StorageTokenRsp
import com.dralavo.common.ZCOMM.UserId
import com.dralavo.storage.upload.core.Uploader
import com.dralavo.storage.upload.gcs.api.GcsTokenApi
import com.dralavo.storage.upload.gcs.api.UploadFileApi
import com.dralavo.storage.upload.gcs.call.UploadFileCall
import com.dralavo.storage.upload.gcs.call.UploadFileMultiCall
import com.dralavo.storage.upload.gcs.request.GcsUploadRequest
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONStringer
import upload.Logger
import upload.UploadProgress
import util.FileDigests

object GcsUploader : Uploader {

    /**
     * Both services are created on first use from the Retrofit instance held by NetworkHolder, so
     * that holder must be configured before any upload starts.
     */
    private val gcsTokenApi    by lazy { NetworkHolder.getRetrofit().create(GcsTokenApi::class.java) }
    private val uploadApi      by lazy { NetworkHolder.getRetrofit().create(UploadFileApi::class.java) }


    override fun uploadFile(filePath: String): Observable<UploadProgress> {

        // The token result is mapped to a request first, and every later stage, including the
        // session request and the upload itself, runs on the IO scheduler.
        return gcsTokenApi.getGcsToken(createTokenRequest())
                .map { createUploadRequest(it, filePath) }
                .observeOn(Schedulers.io())
                .flatMap {
                    val resumableMateUrl = it.gcsResumableMateUrl()
                    Logger.info("GcsUploader", "uploadFile resumeUrl:${resumableMateUrl}")

                    // A missing cache value in the token response becomes an empty string, giving
                    // the body {"cacheControl":""} rather than a null value.
                    val cacheControlJson = buildCacheControlJson(it.cacheControl ?: "")
                    Logger.info("GcsUploader", "cacheControl:${cacheControlJson}")

                    val requestBody = RequestBody.create("application/json".toMediaTypeOrNull(), cacheControlJson)
                    // Opens the upload session with the file's MIME type and size. The length header
                    // counts UTF-8 bytes of the JSON body rather than characters, so non-ASCII
                    // cache values stay consistent with the body.
                    uploadApi.getUploadLocation(
                            resumableMateUrl, FileDigests.getMimeType(File(filePath)), File(filePath).length().toString(),
                            "Bearer ${it.token}", "application/json; charset=UTF-8",
                            cacheControlJson.toByteArray().size.toString(), requestBody
                    ).observeOn(Schedulers.io()).map { response ->
                        val location = response.headers().get("location")
                        Logger.info("GcsUploader", "uploadFile location:${location}")

                        // The request is changed in place and passed on, so the next stage sees
                        // both the token and the session location; OkHttp matches the header name
                        // regardless of case.
                        it.uploadUrl = location
                        it
                    }
                }
                .observeOn(Schedulers.io())
                .flatMap {
                    // The upload call receives the same uploadApi and depends on uploadUrl having
                    // been set by the previous stage; the UploadProgress values subscribers see
                    // come from this call.
                    CallObservables.create(UploadFileCall(it, uploadApi))
                }
    }

    /**
     * Runs the same token and session steps as uploadFile; only the final stage differs, wrapping
     * UploadFileMultiCall with createWithProgress instead.
     */
    override fun uploadFileWithProgress(filePath: String): Observable<UploadProgress> {
        return gcsTokenApi.getGcsToken(createTokenRequest())
                .map { createUploadRequest(it, filePath) }
                .observeOn(Schedulers.io())
                .flatMap {
                    val resumableMateUrl = it.gcsResumableMateUrl()
                    Logger.info("GcsUploader", "uploadFileWithProgress resumeUrl:${resumableMateUrl}")

                    val cacheControlJson = buildCacheControlJson(it.cacheControl ?: "")
                    Logger.info("GcsUploader", "cacheControl:${cacheControlJson}")

                    val requestBody = RequestBody.create("application/json".toMediaTypeOrNull(), cacheControlJson)
                    uploadApi.getUploadLocation(
                            resumableMateUrl, FileDigests.getMimeType(File(filePath)), File(filePath).length().toString(),
                            "Bearer ${it.token}", "application/json; charset=UTF-8",
                            cacheControlJson.toByteArray().size.toString(), requestBody
                    ).observeOn(Schedulers.io()).map { response ->
                        val location = response.headers().get("location")
                        Logger.info("GcsUploader", "uploadFileWithProgress location:${location}")

                        it.uploadUrl = location
                        it
                    }
                }
                .observeOn(Schedulers.io())
                .flatMap { CallObservables.createWithProgress(UploadFileMultiCall(it, uploadApi)) }
    }

    /**
     * Carries no file details, only the caller's identity, and is rebuilt from NetworkHolder's
     * current request headers on every upload.
     */
    private fun createTokenRequest(): StorageTokenReq {
        val requestHeaders = NetworkHolder.getRequestHeaders()
        val req = UserId()
        req.apply {
            iAppId = requestHeaders.versionCode
            lUid = requestHeaders.userId
            sVersion = requestHeaders.userAgent
            sGuid = requestHeaders.deviceId
            sCountry = requestHeaders.country
        }
        val tokenReq = StorageTokenReq()
        tokenReq.tId = req
        return tokenReq
    }

    /**
     * The object name joins the server-chosen sFilename with the local file's suffix, while token,
     * domain, bucket and cache value pass through from the response unchanged.
     */
    private fun createUploadRequest(response: StorageTokenRsp, path: String): GcsUploadRequest {
        return GcsUploadRequest().apply {
            objectName = buildObjectName(path, response.sFilename)
            uploadFilePath  = path
            token = response.sAccessToken
            domain = response.sDomain
            bucketName = response.sBucketName
            cacheControl = response.sCacheControl
        }
    }

    /**
     * 根据path获取后缀名，并拼接成objectName
     * 1、objectName = filename
     * 2、objectName = filename.suffix
     */
    private fun buildObjectName(path: String, filename: String?): String {
        // The suffix runs from the last dot of the file name, and it is kept only if it is at
        // most 5 characters including the dot. For example, "/sdcard/a.jpg" gives ".jpg" and
        // yields filename + ".jpg", while "x.jpeg2" gives ".jpeg2" (6 characters) and is dropped.
        var suffix = ""
        // Comparing against the last slash ignores dots in directory names, so "/data/v1.2/file"
        // yields -1 and no suffix, and a path with no slash accepts any dot. A trailing dot, as in
        // "a.", gives the suffix ".".
        val index = path.lastIndexOf(".").takeIf { it > path.lastIndexOf("/") } ?: -1
        if (index != -1) {
            val tempSuffix = path.substring(index)
            if (!TextUtils.isEmpty(tempSuffix) && tempSuffix.length <= 5) {
                suffix = tempSuffix
            }
        }
        return filename + suffix
    }

    /**
     * @param cacheControl 缓存的文件时间，内部按照json格式拼接
     * @return json
     */
    private fun buildCacheControlJson(cacheControl: String): String {
        // On JSONException this returns an empty string, so the session request goes out with an
        // empty body and a length header of 0.
        return try {
            JSONStringer().`object`().key("cacheControl").value(cacheControl).endObject().toString()
        } catch (e: JSONException) {
            e.printStackTrace()
            ""
        }
    }
}
