/*
 * Repeats a failed request on the same chain while the device reports a network connection, up to
 * maxRetries calls in total including the first.
 */
package app.http

import android.content.Context
import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response
import tv.athena.http.HttpManager
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo

class RetryInterceptor(private val maxRetries: Int) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()
        var retry = 1
        var response: Response = chain.proceed(request)
        Log.d(HttpManager.TAG,"RetryInterceptor = $retry response = $response")
        // Without an app context, no retry happens. retry starts at 1 for the first call, so
        // maxRetries = 3 allows two more calls, and each failed response is closed before the
        // next.
        RuntimeInfo.appContext?.let {
            while (NetworkUtils.isNetworkConnected(it) && !response.isSuccessful && retry < maxRetries) {
                retry++
                Log.d(HttpManager.TAG, "RetryInterceptor = $retry response = $response")
                response.close()
                response = chain.proceed(request)
            }
        }

        return response
    }
}
