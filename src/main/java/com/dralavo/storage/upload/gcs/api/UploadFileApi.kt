/*
 * Describes a two-step upload as Retrofit calls. getUploadLocation posts to a full URL with the
 * upload content type, length and authorization headers, which yields the location to upload to.
 * gcsResumeableUpload then posts the file body to that location. Both calls take the complete URL
 * each time and emit the raw Response, so callers can check the status code themselves.
 */
package com.dralavo.storage.upload.gcs.api

import androidx.annotation.Keep
import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

@Keep
interface UploadFileApi {

    /**
     * 第一步获取实际上传文件的 location url，然后再调用 gcsResumeableUpload 上传文件
     */
    @POST
    fun getUploadLocation(
        @Url url: String?,
        @Header("X-Upload-Content-Type") xUploadContentType: String?,
        @Header("X-Upload-Content-Length") xUploadContentLength: String?,
        @Header("Authorization") authorization: String?, //token
        @Header("Content-Type") contentType: String?,
        @Header("Content-Length") contentLength: String?,
        @Body body: RequestBody?
    ): Observable<Response<ResponseBody>>


    /**
     * 然后第二步，上传文件
     */
    @POST
    fun gcsResumeableUpload(
            @Url url: String?,
            @Header("Content-Type") contentType: String?,
            @Header("Content-Length") contentLength: Long,
            @Body body: RequestBody?
    ): Observable<Response<ResponseBody>>?
}
