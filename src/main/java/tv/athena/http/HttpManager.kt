/*
 * Builds one shared OkHttp client from the settings held in an HttpServiceImpl and sends
 * RequestImpl objects through it asynchronously. initHttpService must run before enqueue, because
 * the client and the service are lateinit and are read by initClient, newCall and both interceptor
 * runners. A call goes from enqueue through the request interceptors, which may stop it. It then
 * goes to newCall, which turns the URL, headers and the body picked by buildRequestBody into an
 * OkHttp Request. Last comes OkHttp's callback, where convertResponse wraps the result, the
 * response interceptors run, and the caller's ICallback gets onResponse or onError.
 */
package tv.athena.http

import android.util.Log
import app.http.CacheControlInterceptor
import app.http.MaxStaleInterceptor
import app.http.ProxyDnsResolver
import app.http.RetryInterceptor
import app.log2.debug
import com.yy.mobile.http.HostInterceptor
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import okio.ByteString
import org.json.JSONArray
import org.json.JSONObject
import tv.athena.http.api.callback.ICallback
import tv.athena.http.exception.HttpException
import tv.athena.util.RuntimeInfo
import tv.athena.util.StorageUtils

object HttpManager {
    internal val TAG = "HttpManager"

    /**
     * Set only by initClient, so each initHttpService call replaces it and later setting changes
     * reach it only through a new initHttpService.
     */
    private lateinit var mOkHttpClient: OkHttpClient

    /**
     * These types are the defaults createBody uses when the request has no Content-Type header.
     */
    private val JSON_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()

    private val TEXT_PLAIN = "text/plain; charset=utf-8".toMediaTypeOrNull()

    private val OCTET_STREAM = "application/octet-stream".toMediaTypeOrNull()

    private lateinit var mHttpService: HttpServiceImpl

    /**
     * Sends the logging interceptor's lines to the app's debug log under the tag HttpLog.
     */
    private object HttpLogger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            debug("HttpLog", " $message")
        }
    }

    fun getTagValue(): String {
        return TAG
    }

    /**
     * 保存服务配置并重新创建OkHttpClient
     */
    fun initHttpService(httpService: HttpServiceImpl) {
        // The service must be stored before initClient, which reads every setting from it.
        mHttpService = httpService
        initClient()
    }

    fun initClient() {
        mOkHttpClient = OkHttpClient.Builder().apply {
            retryOnConnectionFailure(true)
            followRedirects(true)
            // the placeholder hosts of the code go to the app's servers on this machine
            addInterceptor(HostInterceptor())
            connectTimeout(mHttpService.connectTimeout, TimeUnit.SECONDS)
            readTimeout(mHttpService.readTimeout, TimeUnit.MILLISECONDS)
            writeTimeout(mHttpService.writeTimeout, TimeUnit.MILLISECONDS)
            // A custom resolver is installed only when a dns is configured; otherwise OkHttp keeps
            // its default system DNS.
            mHttpService.dns?.let {
                dns(ProxyDnsResolver(it))
            }
            // A retryCount of zero or less adds no retry interceptor.
            if (mHttpService.retryCount > 0) {
                addInterceptor(RetryInterceptor(mHttpService.retryCount))
            }
            // The disk cache sits in a "network" folder under the app storage path and is capped
            // at 10 * 1024 * 1024 = 10,485,760 bytes. cacheMaxAge goes to a network interceptor,
            // which sees only server responses, and to an application interceptor, which sees
            // every call including cache hits.
            if (mHttpService.cacheEnabled) {
                Log.d(TAG, "network cache filePath ${StorageUtils.filePath(RuntimeInfo.appContext)}")
                cache(
                    Cache(
                        File(
                            StorageUtils.filePath(RuntimeInfo.appContext).toString(), "network"
                        ), (10 * 1024 * 1024).toLong())
                )
                addNetworkInterceptor(CacheControlInterceptor(mHttpService.cacheMaxAge))
                addInterceptor(MaxStaleInterceptor(mHttpService.cacheMaxAge))
            }
            if (mHttpService.logEnabled) {
                val interceptor = HttpLoggingInterceptor(HttpLogger).apply {
                    // BASIC logs only request and response lines, not headers or bodies.
                    level = HttpLoggingInterceptor.Level.BASIC
                }
                addInterceptor(interceptor)
            }
            mHttpService.hostnameVerifier?.let {
                hostnameVerifier(it)
            }
        }.build()
    }

    /**
     * 构建请求
     * @param requestImpl 请求封装
     * @return 返回RealCall
     */
    private fun <T> newCall(requestImpl: RequestImpl<T>): Call {
        val request = Request.Builder().apply {
            url(requestImpl.getRequestUrl())
            requestImpl.headers?.forEach {
                addHeader(it.key, it.value)
            }
            // OkHttp's method() rejects a body on GET and a missing body on POST, so the request's
            // method and its body fields must agree.
            method(requestImpl.method, buildRequestBody(requestImpl))
        }.build()
        return mOkHttpClient.newCall(request)
    }

    /**
     * Tries to parse the text as an object and then as an array, and any parse failure gives
     * false, so "{\"id\":1}" and "[1]" count as JSON while "a=1" does not.
     */
    private fun isJson(content: String): Boolean {
        return try {
            JSONObject(content)
            true
        } catch (e: Exception) {
            try {
                JSONArray(content)
                true
            } catch (e1: Exception) {
                false
            }
        }
    }

    /**
     * Picks one body by precedence: multipart parts, which also carry params, then params as a
     * form, then the raw body, else none. For example, a request with both params and body sends
     * only the form.
     */
    private fun <T> buildRequestBody(requestImpl: RequestImpl<T>): RequestBody? {

        return when {
            requestImpl.multipartBodies != null -> createMultipartBody(
                requestImpl
            )
            requestImpl.params != null -> createFormBody(
                requestImpl
            )
            requestImpl.body != null -> createBody(
                requestImpl
            )
            else -> null
        }.run {
            // With a listener and a body, the body is wrapped in ProgressRequestBody; return@run
            // leaves only the run block, and without a body the listener is not used.
            requestImpl.progressListener?.let { progressListener ->
                this?.let { requestBody ->
                    return@run ProgressRequestBody(requestBody, progressListener)
                }
            }
            this
        }
    }

    /**
     * FormBody sends each params entry as an application/x-www-form-urlencoded field.
     */
    private fun createFormBody(requestImpl: RequestImpl<*>): RequestBody {
        val builder = FormBody.Builder()
        requestImpl.params?.let {
            for ((key, value) in it) {
                builder.add(key, value)
            }
        }
        return builder.build()
    }


    /**
     * If multiPartType is missing or unparsable, MultipartBody.Builder keeps its default
     * multipart/mixed type.
     */
    private fun createMultipartBody(requestImpl: RequestImpl<*>): RequestBody {
        val builder = MultipartBody.Builder()
        requestImpl.multiPartType?.toMediaTypeOrNull()?.let {
            builder.setType(it)
        }
        requestImpl.multipartBodies?.let {
            // Each file becomes a form-data part with its field name, file name and file contents;
            // an unparsable MIME type leaves the part without a content type.
            for (file in it) {
                builder.addFormDataPart(
                    file.getName(),
                    file.getFileName(),
                    RequestBody.create(file.getMimeType().toMediaTypeOrNull(), file.getFile())
                )
            }
        }
        // Plain params follow the file parts as text fields.
        requestImpl.params?.let {
            for ((key, value) in it) {
                builder.addFormDataPart(key, value)
            }
        }
        return builder.build()
    }


    /**
     * A Content-Type header always overrides the type picked from the body's class. Strings that
     * parse as JSON, JSONObject and JSONArray default to JSON, other strings to text/plain, and
     * ByteString, File and ByteArray to octet-stream. A ready RequestBody passes through with its
     * own type, and any other object is sent as toString() with only the header's type, possibly
     * null.
     */
    private fun createBody(requestImpl: RequestImpl<*>): RequestBody {
        val requestBody = requestImpl.body
        val contentType = requestImpl.getHeader("Content-Type")
        val mediaType = contentType?.toMediaTypeOrNull()
        val body = when (requestBody) {
            is String -> {
                // For example "{\"id\":1}" with no header goes as application/json; charset=utf-8,
                // while "hello" goes as text/plain; charset=utf-8.
                if (isJson(requestBody)) RequestBody.create(mediaType ?: JSON_TYPE, "$requestBody") else RequestBody.create(
                    mediaType
                        ?: TEXT_PLAIN, requestBody
                )
            }
            is ByteString -> {
                RequestBody.create(mediaType ?: OCTET_STREAM, requestBody)
            }
            is File -> {
                RequestBody.create(mediaType ?: OCTET_STREAM, requestBody)
            }
            is ByteArray -> {
                RequestBody.create(mediaType ?: OCTET_STREAM, requestBody)
            }
            is JSONObject -> {
                RequestBody.create(mediaType ?: JSON_TYPE, "$requestBody")
            }
            is JSONArray -> {
                RequestBody.create(mediaType ?: JSON_TYPE, "$requestBody")
            }
            is RequestBody -> requestBody
            else -> {
                RequestBody.create(mediaType, requestBody.toString())
            }
        }
        return body
    }

    /**
     * When an interceptor stops the request, onError gets HttpException(-1, ...), no network call
     * is made and no response interceptors run.
     */
    fun <T> enqueue(requestImpl: RequestImpl<T>, callback: ICallback<T>) {
        if (runRequestInterceptors(requestImpl) == false) {
            callback.onError(
                requestImpl,
                HttpException(-1, "requestInterceptors make this request stop ")
            )
            return
        }
        // The live OkHttp call is kept on the request object before it is enqueued.
        requestImpl.call = newCall(requestImpl)
        requestImpl.call?.enqueue(object : Callback {
            /**
             * 请求失败(服务器不可达、网络不可用、发生异常)
             */
            override fun onFailure(call: Call, e: IOException) {
                val error = "onFailure =  $requestImpl Error  = ${e?.message}"
                Log.w(TAG, error)
                // On transport failure the response interceptors get a null response plus the
                // exception before the caller's onError runs; this also happens on an OkHttp
                // worker thread.
                runResponseInterceptors(requestImpl, null, e)
                callback.onError(requestImpl, e)
            }

            /**
             * 服务端向网络层返回数据
             * 请注意此方法执行在子线程
             */
            override fun onResponse(call: Call, response: Response) {
                val responseImpl = convertResponse(requestImpl, response)
                Log.i(TAG, "onResponse, ${response?.code} ${response?.message}")
                // convertResponse has already run the response interceptors, whatever the status.
                // Non-2xx statuses reach onError with the HTTP code and message; a null response
                // gives a null error.
                if (responseImpl.statusCode in 200..299) {
                    callback.onResponse(responseImpl)
                } else {
                    val error =
                        if (response != null) HttpException(response.code, response.message)
                        else null
                    callback.onError(requestImpl, error)
                }
            }
        })
    }

    /**
     * Copies status, body and headers into a ResponseImpl typed by requestImpl.responseType. The
     * body is passed on unread, so whoever consumes the ResponseImpl must read and close it.
     */
    private fun <T> convertResponse(requestImpl: RequestImpl<T>, response: Response?): ResponseImpl<T> {
        val responseImpl = ResponseImpl<T>(requestImpl.responseType)
        response?.let {
            responseImpl.statusCode = response.code
            responseImpl.responseBody = response.body
            responseImpl.request = requestImpl
            response.headers.toMultimap().run {
                for ((key, value) in this) {
                    // Only the first value of each header name is kept; two Set-Cookie headers
                    // leave just the first.
                    responseImpl.headers[key] = value[0]
                }
            }
        }
        runResponseInterceptors(requestImpl, responseImpl, null)
        return responseImpl
    }

    /**
     * Stops at the first interceptor that returns false, so later ones are skipped. Only when all
     * pass is the request marked executed and stamped with the current time in timeout.
     */
    private fun <T> runRequestInterceptors(requestImpl: RequestImpl<T>): Boolean {
        mHttpService.requestInterceptors.forEach {
            if (it.interceptRequest(requestImpl) == false) {
                return false
            }
        }
        requestImpl.executed = true
        requestImpl.timeout = System.currentTimeMillis()
        Log.i(TAG, "Request = $requestImpl ")
        return true
    }

    private fun <T> runResponseInterceptors(requestImpl: RequestImpl<T>, responseImpl: ResponseImpl<*>?, e: IOException?) {
        mHttpService.responseInterceptors.forEach {
            // Elapsed time is now minus the stamp from runRequestInterceptors; a stamp of 1000 and
            // a clock of 1350 give 350 ms. responseImpl is null on failure and e is null when a
            // response arrived.
            it.interceptResponse(requestImpl, responseImpl, System.currentTimeMillis() - requestImpl.timeout, e)
        }
    }
}
