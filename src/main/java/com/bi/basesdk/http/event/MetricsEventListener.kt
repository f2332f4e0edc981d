/*
 * Times each OkHttp call phase by phase and logs a summary when the call finishes. callStart
 * creates a CallRecord keyed by the Call in a synchronized map. DNS, connect, request and response
 * start events stamp a start time, and the matching end events turn it into a duration. callEnd or
 * callFailed removes the record and calls report, which maps the outcome to a string code and logs
 * all figures at debug level. Events for a call that has no record are ignored by the null-safe
 * lookups.
 */
package com.bi.basesdk.http.event

import android.annotation.SuppressLint
import android.os.SystemClock
import androidx.collection.ArrayMap
import app.log2.debug
import app.log2.errorWithThrowable
import com.bi.basesdk.http.CountryProvider
import com.bi.basesdk.http.ProtocolConfig
import com.bi.basesdk.http.UrlStripper
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Collections
import javax.net.ssl.SSLException
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import org.apache.http.conn.ConnectTimeoutException
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo

class MetricsEventListener : EventListener() {

    companion object{
        private const val TAG = "MetricsMonitorListener"

        /**
         * HttpCode=200 Then Return Success Status
         */
        private const val CODE_SUCCESS = "0"
        private const val CODE_CONNECT_TIMEOUT = "-1"
        private const val CODE_NETWORK_ERROR = "-2"
        private const val CODE_SOCKET_TIMEOUT = "-3"
        private const val CODE_SSL_ERROR = "-4"
        private const val CODE_CANCELED = "-6"
        private const val CODE_UNKNOWN_HOST = "-7"
        private const val CODE_NO_NETWORK_ERROR = "-8"
        private const val CODE_NO_NETWORK_UNKNOWN_HOST = "-9"
        private const val CODE_SOCKET_ERROR = "-10"

        /**
         * Maps the outcome of a call to the reported code.
         */
        @SuppressLint("MissingPermission")
        private fun MetricsEventListener.resultCodeOf(
            e: IOException?,
            call: Call,
            code: Int
        ): String {
            // The first matching branch wins, so a canceled call reports -6 even if it also
            // failed. With no exception, a 2xx code gives "0" and any other positive code is
            // reported as is, so 404 gives "404". With no exception and httpCode still -1, no
            // branch matches until the final one, which gives -2 or -8.
            return when {
                call.isCanceled() -> CODE_CANCELED
                e == null && code in 200..299 -> CODE_SUCCESS
                e == null && code > 0 -> code.toString()
                e is ConnectTimeoutException -> CODE_CONNECT_TIMEOUT
                e is SocketTimeoutException -> CODE_SOCKET_TIMEOUT
                e is SSLException -> CODE_SSL_ERROR
                e is SocketException -> CODE_SOCKET_ERROR
                // A failed host lookup is split by whether the device has any network. With no
                // network it gives -9, otherwise -7.
                e is UnknownHostException -> if (!NetworkUtils.isNetworkAvailable(RuntimeInfo.getAppContext())) {
                    CODE_NO_NETWORK_UNKNOWN_HOST
                } else {
                    CODE_UNKNOWN_HOST

                }
                else -> if (!NetworkUtils.isNetworkAvailable(RuntimeInfo.getAppContext())) {
                    CODE_NO_NETWORK_ERROR
                } else {
                    CODE_NETWORK_ERROR
                }
            }
        }
    }

    /**
     * Each Call maps to its own CallRecord. The synchronized wrapper serializes put, get and
     * remove across the threads that deliver events.
     */
    private val callRecords = Collections.synchronizedMap(ArrayMap<Call, CallRecord>())

    override fun callEnd(call: Call) {
        super.callEnd(call)
        // Removing before reporting means a call is reported at most once, even if a later event
        // arrives for it.
        callRecords.remove(call)?.report()
    }

    override fun callFailed(call: Call, ioe: IOException) {
        super.callFailed(call, ioe)
        callRecords.remove(call)?.report(ioe)
    }

    override fun callStart(call: Call) {
        // A record created here fixes the call's start time. Later events for this call only
        // update this record.
        callRecords[call] = CallRecord(call)
    }

    override fun connectEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?
    ) {
        // Both a successful and a failed connect close the timing. With several connect attempts,
        // the last attempt's duration is the one kept.
        callRecords[call]?.onConnectEnd()
    }

    override fun connectFailed(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?,
        ioe: IOException
    ) {
        callRecords[call]?.onConnectEnd()
    }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        callRecords[call]?.onConnectStart()
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        callRecords[call]?.onDnsEnd()
    }

    override fun dnsStart(call: Call, domainName: String) {
        callRecords[call]?.onDnsStart()
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        callRecords[call]?.onRequestBodyEnd(byteCount)
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        super.requestHeadersEnd(call, request)
        callRecords[call]?.onRequestHeaders(request)
    }

    override fun requestHeadersStart(call: Call) {
        super.requestHeadersStart(call)
        callRecords[call]?.onRequestStart()
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        callRecords[call]?.onResponseBodyEnd(byteCount)
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        super.responseHeadersEnd(call, response)
        // Both values come from the response headers. httpCode stays -1 for calls that never get
        // that far.
        callRecords[call]?.setProtocol(response.protocol)
        callRecords[call]?.setHttpCode(response.code)
    }

    override fun responseHeadersStart(call: Call) {
        callRecords[call]?.onResponseStart()
    }

    /**
     * Fields are written by event callbacks and read once in report. Because it is an inner class,
     * it can call the companion's resultCodeOf extension on the enclosing listener.
     */
    private inner class CallRecord(val call: Call) {
        private val startTime = SystemClock.elapsedRealtime()
        private var dnsStartTime = 0L
        private var dnsDuration = 0L
        private var connectStartTime = 0L
        private var connectDuration = 0L
        private var requestStartTime = 0L
        private var requestDuration = 0L
        private var requestSize = 0L
        private var responseStartTime = 0L
        private var responseDuration = 0L
        private var responseSize = 0L
        private var callTime = 0L
        private var protocol: Protocol? = null
        /**
         * -1 marks "no response headers received" and is reported as such in httpCode.
         */
        private var httpCode = -1
        var traceId = ""

        /**
         * A duration is taken only if a start was recorded, and the start is then reset to 0. A
         * second end with no new start keeps the earlier duration.
         */
        fun onConnectEnd() {
            if (connectStartTime > 0) {
                connectDuration = SystemClock.elapsedRealtime() - connectStartTime
                connectStartTime = 0L
            }
        }

        fun onConnectStart() {
            connectStartTime = SystemClock.elapsedRealtime()
        }

        fun onDnsEnd() {
            if (dnsStartTime > 0) {
                dnsDuration = SystemClock.elapsedRealtime() - dnsStartTime
                dnsStartTime = 0L
            }
        }

        fun onDnsStart() {
            dnsStartTime = SystemClock.elapsedRealtime()
        }

        fun report(e: IOException? = null) {
            try {
                // callTime runs from record creation to the moment of reporting.
                if (startTime > 0) {
                    callTime = SystemClock.elapsedRealtime() - startTime
                }
                // The httpCode stored from the response headers is combined with the exception and
                // the cancel state. See resultCodeOf for the order of cases.
                val errorCode: String =
                    resultCodeOf(e, call, httpCode)
                val realUrl: String = call.request().url.toString()
                val strippedUrl = UrlStripper.stripQuery(realUrl)
                // requestProtocol reflects the ProtocolConfig setting, while protocol is the one
                // the response actually used. protocol is empty when no response headers arrived.
                val extraData = mapOf(
                    "dns" to dnsDuration.toString(),
                    "connect" to connectDuration.toString(),
                    "request" to requestDuration.toString(),
                    "reqSize" to requestSize.toString(),
                    "response" to responseDuration.toString(),
                    "respSize" to responseSize.toString(),
                    "code" to errorCode,
                    "httpCode" to httpCode.toString(),
                    "errMsg" to (e?.message ?: ""),
                    "traceId" to traceId,
                    "callTime" to callTime.toString(),
                    "country" to CountryProvider.country(),
                    "requestProtocol" to (if (ProtocolConfig.useHttp2) Protocol.HTTP_2 else Protocol.HTTP_1_1).toString(),
                    "protocol" to (protocol ?: "").toString(),
                )
                // The logged URL has its query removed, while extraData still carries the full
                // timing figures.
                debug(
                    TAG,
                    "report: URL:$strippedUrl Time: $callTime  Extra: $extraData "
                )
            } catch (ex: Throwable) {
                // Any failure while building the summary is logged with its throwable and not
                // propagated into OkHttp.
                errorWithThrowable(TAG, "Connect Host Failed", ex)
            }
        }

        /**
         * Replaces the headers-only duration with one that spans headers and body, then resets the
         * start. The body byte count is kept only when a start was recorded.
         */
        fun onRequestBodyEnd(byteCount: Long) {
            if (requestStartTime > 0) {
                requestDuration = SystemClock.elapsedRealtime() - requestStartTime
                requestStartTime = 0L
                requestSize = byteCount
            }
        }

        /**
         * For a request without a body, this headers-only duration is the final request time. The
         * start is not reset here, so a following body end measures from the same start.
         */
        fun onRequestHeaders(request: Request) {
            if (requestStartTime > 0) {
                requestDuration = SystemClock.elapsedRealtime() - requestStartTime
            }
            traceId = OkHttpEventListener.getTraceId(request.headers)
        }

        fun onRequestStart() {
            requestStartTime = SystemClock.elapsedRealtime()
        }

        /**
         * The response duration runs from the start of the response headers to the end of the
         * body, and the body byte count is saved at the same time.
         */
        fun onResponseBodyEnd(byteCount: Long) {
            if (responseStartTime > 0) {
                responseDuration = SystemClock.elapsedRealtime() - responseStartTime
                responseStartTime = 0L
                responseSize = byteCount
            }
        }

        fun onResponseStart() {
            responseStartTime = SystemClock.elapsedRealtime()
        }

        fun setHttpCode(code: Int) {
            httpCode = code
        }

        fun setProtocol(protocol: Protocol?) {
            this.protocol = protocol
        }
    }
}
