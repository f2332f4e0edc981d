/*
 * Adds the app's identity headers to each request and retries against a backup host from
 * DomainMapRegistry when a call throws or returns a non-success status. intercept builds the
 * request with those headers and sends it through proceedSafely, which turns exceptions into null
 * and stores them per thread. It then loops up to maxRetryCount times, rewriting the host each
 * time. If no response exists at the end, the stored exception is rethrown; an unsuccessful
 * response is returned as is.
 */
package com.ai.fly.base.netintercepter

import app.log2.debug
import com.ai.fly.base.service.CommonService
import com.ai.fly.login.LoginService
import com.ai.fly.utils.CommonUtils2
import com.dralavo.log.Logger
import com.dralavo.net.wup.converter.WupMethod
import com.dralavo.net.wup.converter.WupServant
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import retrofit2.Invocation
import tv.athena.core.axis.Axis

/**
 * 重试拦截器,基于okhttp3的拦截器机制，实现请求重试
 */
class DomainRetryInterceptor(private val maxRetryCount: Int = 2) : Interceptor {

    /**
     * 当前线程上请求导致的异常
     */
    private val lastException = ThreadLocal<Throwable?>()

    /**
     * Resolved on first use and reused afterwards; it may yield null, and each header then falls
     * back to a default value.
     */
    private val commonServiceLazy: Lazy<CommonService?> = lazy {
        Axis.getService(CommonService::class.java)
    }

    private fun buildRequest(chain: Interceptor.Chain): Request {
        val uid = Axis.getService(LoginService::class.java)?.uid ?: 0L
        val requestBuilder = chain.request().newBuilder()
        requestBuilder.addHeader("dw-version", CommonUtils2.getVersionName())
        requestBuilder.addHeader("dw-version-code", CommonUtils2.getVersionCodeText())
        requestBuilder.addHeader("dw-os", commonService?.headerDwOs ?: "adr")
        requestBuilder.addHeader("dw-sys-country", CommonUtils2.getSystemCountry())
        requestBuilder.addHeader("dw-language", commonService?.language ?: "")
        requestBuilder.addHeader("dw-uid", "$uid")
        requestBuilder.addHeader("dw-appname", commonService?.appName ?: "")
        requestBuilder.addHeader("dw-deviceid", commonService?.guid ?: "")
        requestBuilder.addHeader("dw-region", CommonUtils2.extraInfo ?: "")
        // 上传国家信息
        try {
            requestBuilder.addHeader("dw-country", commonService?.country ?: "")
        } catch (e: Exception) {
            requestBuilder.addHeader("dw-country", "unknown")
        }
        // 设备机型，放在header中
        try {
            requestBuilder.addHeader("dw-machaine", commonService?.deviceModel ?: "")
        } catch (e: Exception) {
            requestBuilder.addHeader("dw-machaine", "exception")
        }
        requestBuilder.addHeader("dw-sys-version", CommonUtils2.getSdkVersion())
        requestBuilder.addHeader("Dw-Ua", CommonUtils2.getUserAgent())
        return requestBuilder.build()
    }

    private val commonService: CommonService? get() = commonServiceLazy.value

    /**
     * Never throws: any Throwable from the chain is logged with the elapsed time, stored in
     * lastException for intercept to rethrow, and returned as null.
     */
    private fun proceedSafely(chain: Interceptor.Chain, request: Request): Response? {
        val start = System.currentTimeMillis()
        return try {
            chain.proceed(request)
        } catch (e: Throwable) {
            val url = chain.request().url.toString()
            val time = System.currentTimeMillis() - start
            // Requests that Retrofit tagged with an Invocation are logged by service method;
            // untagged requests get a generic OkHttp log.
            val invocation = chain.request().tag(Invocation::class.java)
            if (invocation != null) {
                logFailure(e, invocation, url, time)
            } else {
                Logger.tag("OKHttp").error(e, "url=%s time=%d", url, time)
            }
            lastException.set(e)
            null
        }
    }

    private fun logFailure(e: Throwable, invocation: Invocation, url: String, time: Long) {
        // When both annotations are present the call is logged as a Wup call; otherwise it is
        // logged as a PHP endpoint.
        val serviceName = invocation.method().getAnnotation(WupServant::class.java)?.value
        val funcName = invocation.method().getAnnotation(WupMethod::class.java)?.value

        if (serviceName != null && funcName != null) {
            Logger.tag("Retrofit-Wup").error(e, "serviceName=%s funcName=%s url=%s time=%d", serviceName, funcName, url, time)
        } else {
            Logger.tag("Retrofit-PHP").error(e, "url=%s time=%d", url, time)
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // Clears any value left on this thread by an earlier call so it cannot be rethrown here.
        lastException.remove()
        var newRequest = buildRequest(chain)
        var response = proceedSafely(chain, newRequest)
        //重试次数
        var tryCount = 0
        //上次域名
        var preHost = newRequest.url.host
        // With maxRetryCount 2 and a.com→b.com: the first call to a.com throws, so pass 0 rewrites
        // the URL to b.com and resends. If that also throws, preHost becomes b.com. Pass 1 then
        // finds no entry and sends nothing, and the stored exception is rethrown.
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
                // The unsuccessful response is closed before it is replaced, so its connection is
                // released.
                response?.close()
                //将新的url设置到新的request中
                newRequest = serviceRequest.url(targetUrl).build()
                response = proceedSafely(chain, newRequest)
            }
            debug("DomainRetryInterceptor", "tryCount:${tryCount}, preUrl:${preHost}, targetHost:${targetHost}")
            // preHost changes only after a null result; after a non-success response it keeps the
            // original host for the next lookup.
            if (response == null) {//还是失败
                preHost = newRequest.url.host
            }
            tryCount++
        }
        val throwable = lastException.get()
        lastException.remove()
        if (response == null) {
            if (throwable != null) {
                throw throwable
            } else {
                throw Exception("retry error ,tryCount:${tryCount}, preUrl:${preHost} ,url: ${newRequest.url}")
            }
        }
        return response
    }
}
