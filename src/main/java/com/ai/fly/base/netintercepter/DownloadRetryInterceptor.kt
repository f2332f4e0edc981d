/*
 * Retries a download request, by default once, against a backup host from DomainMapRegistry,
 * without adding headers. The flow matches DomainRetryInterceptor, except that failures are only
 * logged and not kept. A missing final response always becomes a generic IOException.
 */
package com.ai.fly.base.netintercepter

import app.log2.debug
import com.dralavo.log.Logger
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * 重试拦截器,基于okhttp3的拦截器机制，实现请求重试
 */
class DownloadRetryInterceptor(private val maxRetryCount: Int = 1) : Interceptor {

    private fun buildRequest(chain: Interceptor.Chain): Request {
        val requestBuilder = chain.request().newBuilder()
        return requestBuilder.build()
    }

    /**
     * Exceptions from the chain are logged and turned into null; the original cause is not kept.
     */
    private fun proceedSafely(chain: Interceptor.Chain, request: Request): Response? {
        val start = System.currentTimeMillis()
        return try {
            chain.proceed(request)
        } catch (e: Throwable) {
            val url = chain.request().url.toString()
            val time = System.currentTimeMillis() - start
            Logger.tag("OKHttp").error(e, "url=%s time=%d", url, time)
            null
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var newRequest = buildRequest(chain)
        var response = proceedSafely(chain, newRequest)
        //重试次数
        var tryCount = 0
        //上次域名
        var preHost = newRequest.url.host
        // With the default count of 1, a failed first call gets at most one resend on the mapped
        // host, and an unmapped host gets none.
        while ((response == null || response?.isSuccessful != true) && tryCount < maxRetryCount) {
            //请求失败重试
            var targetHost: String? = null
            if (preHost.isNotEmpty()) {
                //寻找domain表中,域名的对应值
                targetHost = DomainMapRegistry.findTargetDomain(preHost)
            }
            //从表中找到了目标域名
            if (targetHost != null) {
                //将目标域名,branch已经headers等信息都复制到新的request中
                val targetUrl = newRequest.url.toString()
                    .replace(preHost, targetHost)
                val serviceRequest = newRequest.newBuilder()
                response?.close()
                //将新的url设置到新的request中
                newRequest = serviceRequest.url(targetUrl).build()
                response = proceedSafely(chain, newRequest)
            }
            debug("DownloadRetryInterceptor", "tryCount:${tryCount}, preUrl:${preHost}, targetHost:${targetHost}")
            if (response == null) {//还是失败
                preHost = newRequest.url.host
            }
            tryCount++
        }
        if (response == null) {
            // Reached when every attempt threw. IOException is the checked type that OkHttp's call
            // API declares for failed calls.
            throw IOException("retry error ,tryCount:${tryCount}, preUrl:${preHost} ,url: ${newRequest.url}")
        }
        return response
    }
}
