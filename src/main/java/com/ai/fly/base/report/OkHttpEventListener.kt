/*
 * Measures OkHttp calls, logging how long each one took and which server IP it reached.
 * connectStart fills a 50-entry host-to-IP LRU cache. callStart stamps each Call in a 100-entry
 * LRU cache, and callEnd or callFailed removes that stamp to work out the elapsed time. Success
 * and failure counters live in this single shared object and feed the success rate. getHostIp lets
 * other code read the same IP cache by URL.
 */
package com.ai.fly.base.report

import android.os.SystemClock
import android.text.TextUtils
import android.util.LruCache
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.log.Logger
import com.dralavo.net.wup.converter.WupMethod
import tv.athena.util.NetworkUtils
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URL
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Protocol
import retrofit2.Invocation

/**
 * 记录OkHttp请求的耗时与服务器IP.
 */
internal object OkHttpEventListener : EventListener() {

    private val TAG = "OkHttpEventListener"

    /** 缓存域名ip对照表  */
    private val hostIpCache = LruCache<String, String>(50)

    /** 最近100个的请求发起时间  */
    private val callStartTimes = LruCache<Call, Long>(100)

    /**
     * Running totals since process start, only ever incremented; callFailed uses them for the
     * success rate.
     */
    private var successCount = 0
    private var failedCount = 0


    override fun callStart(call: Call) {
        callStartTimes.put(call, SystemClock.elapsedRealtime())
    }

    override fun callEnd(call: Call) {
        val endTime = SystemClock.elapsedRealtime()
        // If the start time was evicted from the 100-entry cache, or was never recorded, the call
        // is ignored and not counted as a success.
        val spendTime = callStartTimes.remove(call)?.let {
            endTime - it
        } ?: return

        val serverIp = hostIpCache[call!!.request().url.host] ?: "0.0.0.1"

        Logger.info(TAG, "callEnd: $serverIp, ${spendTime}ms," + "${call.request()}")
        successCount++
    }

    override fun callFailed(call: Call, ioe: IOException) {

        // A cancellation by the caller is not counted as a failure; the message comparison ignores
        // case.
        if ("Canceled".equals(ioe.message, true)) {
            return
        }

        var wupFuncName = ""
        val invocation = call!!.request().tag(Invocation::class.java)
        if (invocation != null) {
            val wupMethod = invocation.method().getAnnotation(WupMethod::class.java)
            wupFuncName = wupMethod?.value ?: ""

            // Failures of the reportEvent upload call itself are excluded, so ReportHelper's own
            // uploads do not feed back into these statistics.
            if ("reportEvent".equals(wupFuncName, false)) {
                return
            }
        }

        // 无网络异常除外
        if (!NetworkUtils.isNetworkAvailable(RuntimeContext.application())) {
            return
        }

        failedCount++
        val serverIp = hostIpCache[call.request().url.host] ?: "0.0.0.1"
        val nowTime = SystemClock.elapsedRealtime()
        // Unlike callEnd, a missing start time gives 0 ms instead of skipping the failure.
        val startTime = callStartTimes.remove(call) ?: nowTime
        val spendTime = nowTime - startTime
        val map = hashMapOf<String, String>()
        map["server_ip"] = serverIp
        map["spend_time"] = spendTime.toString()
        map["url"] = call.request().url.toString()
        map["wup_func_name"] = wupFuncName
        map["exception"] = ioe.javaClass.name
        map["http_method"] = call.request().method
        map["failed_count"] = failedCount.toString()
        map["success_count"] = successCount.toString()
        // failedCount was just incremented, so the denominator is at least 1; for example, 9
        // successes and 1 failure give "90.00%".
        map["success_rate"] = String.format("%.2f%%", successCount.toFloat() / (successCount + failedCount) * 100)

        Logger.error(TAG, "callFailed: $serverIp, ${spendTime}ms, $ioe")
    }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        // Each connection attempt overwrites the host's entry, so the cache keeps the most
        // recently dialed address.
        inetSocketAddress?.address?.hostAddress?.let {
            hostIpCache.put(call!!.request().url.host, it)
        }
    }

    override fun connectEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?
    ) {

    }

    override fun connectFailed(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?,
        ioe: IOException
    ) {
    }

    fun getHostIp(urlStr: String): String {
        if (TextUtils.isEmpty(urlStr)) {
            return "0.0.0.1"
        }

        try {
            return hostIpCache[URL(urlStr).host] ?: "0.0.0.1"
        } catch (e: Exception) {
            e.printStackTrace()
            return "0.0.0.1"
        }
    }


}
