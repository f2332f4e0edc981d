/*
 * Wraps the next Retrofit response-body converter so that each conversion is timed and classified.
 * responseBodyConverter finds the request path from the method's GET or POST annotation and joins
 * it to the base URL. It then returns a converter that hands each body to convertAndReport. That
 * method runs the real converter and passes either the result or the thrown error to safeReport.
 * safeReport calls reportResult, which turns the outcome into a code and message and logs a
 * warning for non-zero codes. Errors from the real converter are rethrown unchanged, so callers
 * see the same result or exception as they would without this factory.
 */
package com.bi.basesdk.http

import com.ai.fly.base.bean.BasicRestResponse
import app.log2.debugf
import app.log2.warnf
import com.google.gson.JsonParseException
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.POST

object MetricsRetrofitConverterFactory : Converter.Factory() {

    private const val TAG = "MetricsRetrofitConverter"

    /**
     * URL path of a GET or POST annotation
     */
    private fun getPathFromAnnotation(annotation: Annotation?): String? {
        // A null annotation returns null. Any annotation other than GET or POST is logged at debug
        // level and also gives null.
        annotation?.let {
            return when (annotation) {
                is GET -> annotation.value
                is POST -> annotation.value
                else -> {
                    debugf(TAG, "getRequestPathFromAnnotation Failed %s", annotation)
                    null
                }
            }
        }
        return null
    }

    /**
     * Use Annotation to get CallName
     */
    private fun getRequestPath(annotations: Array<Annotation>): String {
        // Returns the first non-empty GET or POST value among the method's annotations. It gives
        // an empty string if there is none, for example when @GET has an empty value.
        for (a in annotations) {
            val path = getPathFromAnnotation(a)
            if (!path.isNullOrEmpty()) {
                return path
            }
        }
        return ""
    }

    private fun convertAndReport(
        converter: Converter<ResponseBody, Any>,
        uri: String,
        body: ResponseBody
    ): Any? {
        // Only a body that declares length 0 skips the converter and yields null. An unknown
        // length (-1) still goes through conversion.
        if (body.contentLength() == 0L) {
            return null
        }
        val t0 = System.currentTimeMillis()
        try {
            // The elapsed time covers only the delegate's conversion. On failure the error is
            // recorded first and then rethrown, so the reporting step never swallows the
            // exception.
            val result = converter.convert(body)
            safeReport(uri, result, null, body, System.currentTimeMillis() - t0)
            return result
        } catch (t: Throwable) {
            safeReport(uri, null, t, body, System.currentTimeMillis() - t0)
            throw t
        }
    }

    private fun safeReport(
        uri: String,
        result: Any?,
        t: Throwable?,
        body: ResponseBody,
        time: Long
    ) {
        // Any throwable from reportResult is logged as a warning and dropped, so building the
        // report cannot change the conversion outcome.
        try {
            reportResult(uri, result, t, body, time)
        } catch (e: Throwable) {
            warnf(TAG, "Report Error?? %s", e)
        }
    }

    private fun reportResult(
        uri: String,
        result: Any?,
        t: Throwable?,
        body: ResponseBody,
        time: Long
    ) {
        // A BasicRestResponse's own code passes through. Negative codes mark local outcomes: -9999 null
        // result, -9998 a non-BasicRestResponse type, -9997 I/O, -9996 JSON parse, -9995 anything else.
        var code = 0
        var msg = ""
        // A successful conversion is classified by the result's type. A thrown error is classified
        // by its class. For example, a JsonParseException gives -9996 with the message
        // "JsonParseException:<message>:<cause>".
        if (t == null) {
            if (result != null) {
                if (result is BasicRestResponse) {
                    code = result.code
                    msg = result.msg ?: ""
                } else {
                    code = -9998
                    msg = result.javaClass.toString()
                }
            } else {
                code = -9999
                msg = "result is null"
            }
        } else {
            if (t is IOException) {
                code = -9997
                msg = "${t.javaClass.simpleName}:${t.message}:${t.cause}"
            } else if (t is JsonParseException) {
                code = -9996
                msg = "${t.javaClass.simpleName}:${t.message}:${t.cause}"
            } else {
                code = -9995
                msg = "${t.javaClass.simpleName}:${t.message}:${t.cause}"
            }
        }
        // Code 0 logs nothing. This covers a BasicRestResponse whose own code is 0, because that
        // code passes through unchanged.
        if (code != 0) {
            warnf(TAG, "converter response Error?? Code: %d  Msg: %s  %s ", code, msg, uri)
        }
        val map = mapOf(
            "code" to code.toString(),
            "msg" to msg,
            "ContentType" to body.contentType().toString(),
            "time" to time.toString()
        )
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        val path = getRequestPath(annotations)
        // The base URL and path are joined as text with no separator added. A base URL ending in
        // '/' plus the path "v1/list" gives that base followed by "v1/list".
        val uri = "%s%s".format(retrofit.baseUrl(), path)
        val converter: Converter<ResponseBody, *> =
            retrofit.nextResponseBodyConverter<ResponseBody>(this, type, annotations)
        @Suppress("UNCHECKED_CAST")
        return Converter<ResponseBody, Any?> {
            convertAndReport(converter as Converter<ResponseBody, Any>, uri, it)
        }
    }
}
