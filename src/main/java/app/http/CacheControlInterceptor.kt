package app.http

import okhttp3.Interceptor
import okhttp3.Response

class CacheControlInterceptor(private var maxAgeSeconds: Long) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())
        return originalResponse.newBuilder()
            .removeHeader("Pragma")
            .removeHeader("Cache-Control")
            .header("Cache-Control", "public, max-age=$maxAgeSeconds")
            .build()
    }
}
