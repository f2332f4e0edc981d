/*
 * Re-sends a request that got a non-successful response, up to maxRetries extra calls, closing
 * each discarded response.
 */
package app.network

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import app.log2.infof

class MaxRetryInterceptor(private val maxRetries: Int = 2) : Interceptor {

    companion object {
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()

        // try the request
        var response = chain.proceed(request)
        var tryCount = 0
        // Postfix increment: with maxRetries = 2, the checks 0<2 and 1<2 pass and 2<2 fails,
        // giving at most three calls with logged counts 1 and 2.
        while (!response.isSuccessful && tryCount++ < maxRetries) {
            infof("RetryInterceptor", "intercept retry num ", tryCount)
            response.close()
            response = chain.proceed(request)
        }

        return response
    }
}
