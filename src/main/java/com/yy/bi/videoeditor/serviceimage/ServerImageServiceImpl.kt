/*
 * Sends blocking HTTP calls to one image server for the style-transfer flow: upload an image to
 * get its URL, start a job on that URL and a style to get a token, then poll that token for its
 * state. Every call goes through call(), which puts the route in the "r" query parameter and posts
 * a body only when one is given. It returns the "data" object of a response whose "code" is 0, and
 * null on any failure.
 */
package com.yy.bi.videoeditor.serviceimage

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.yy.mobile.http.HostInterceptor
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import tv.athena.annotation.ServiceRegister
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The server style transfer on the image server's PHP routes: image/upload (multipart "file" →
 * data.url), image/make (url, style → data.token) and image/query (token → data.code, data.url).
 */
@ServiceRegister(serviceInterface = ServerImageService::class)
class ServerImageServiceImpl : ServerImageService {
    private val client = OkHttpClient.Builder().addInterceptor(HostInterceptor())
        .connectTimeout(15, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build()
    private val gson = Gson()

    private fun call(route: String, params: Map<String, String?>, body: RequestBody? = null): JsonObject? {
        val url = SERVER.toHttpUrl().newBuilder().addQueryParameter("r", route).apply {
            // Null values are dropped from the query, so makeImageByServer with a null style sends
            // only the url.
            params.forEach { (k, v) -> if (v != null) addQueryParameter(k, v) }
        }.build()
        val request = Request.Builder().url(url).apply { if (body != null) post(body) }.build()
        // Network and parse exceptions all become null, so callers cannot tell a timeout from a
        // server refusal.
        return try {
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return null
                val json = gson.fromJson(response.body?.string(), JsonObject::class.java)
                // A missing body or a missing or non-zero "code" gives null, the same as an HTTP
                // error status.
                if (json?.get("code")?.asInt != 0) null else json.getAsJsonObject("data")
            }
        } catch (e: Exception) {
            null
        }
    }

    override fun uploadImage(file: File): String? {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, file.asRequestBody("image/*".toMediaType())).build()
        return call("image/upload", emptyMap(), body)?.get("url")?.asString
    }

    override fun makeImageByServer(imageUrl: String, style: String?): String? =
        call("image/make", mapOf("url" to imageUrl, "style" to style))?.get("token")?.asString

    override fun queryServerImageState(token: String): ServerImageQuery.State? =
        call("image/query", mapOf("token" to token))?.let { gson.fromJson(it, ServerImageQuery.State::class.java) }

    override fun getMsgByCode(code: Int): String = when (code) {
        -1 -> "No face found in the photo."
        -2 -> "The photo could not be read."
        else -> "Server error."
    }

    companion object {
        private const val SERVER = "https://img.example/index.php"
    }
}
