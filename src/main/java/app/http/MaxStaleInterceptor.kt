/*
 * Adds a max-stale directive to each outgoing request. A cache may then serve responses up to
 * maxStaleSeconds past their freshness lifetime, and any Cache-Control the request already had is
 * replaced.
 */
package app.http

import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

class MaxStaleInterceptor(private var maxStaleSeconds: Long) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val cacheControl = CacheControl.Builder().maxStale(maxStaleSeconds.toInt(), TimeUnit.SECONDS).build()
        return chain.proceed(request.newBuilder().cacheControl(cacheControl).build())
    }
}
