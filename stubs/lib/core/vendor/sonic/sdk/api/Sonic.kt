// Stand-in for VasSonic (renamed inside the alrebex ad SDK): sessions that fetch a page once and hand it to a web view.
package lib.core.vendor.sonic.sdk.api

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.WebView
import com.yy.mobile.http.HostInterceptor
import lib.core.web.webview.client.WebViewSessionClient
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.BufferedInputStream

/** Gives the key under which a session's page would be cached. */
abstract class CacheInterceptor(private val next: CacheInterceptor?) {
    abstract fun getSessionKey(session: WebSession?): String
}

/** Makes the connection that a session reads its page from. */
fun interface ConnectionInterceptor {
    fun getConnection(session: WebSession?, intent: Intent?): WebSessionConnection
}

class WebSessionConfig private constructor(val connectionInterceptor: ConnectionInterceptor?) {
    class Builder {
        private var connectionInterceptor: ConnectionInterceptor? = null
        private var localServer = false
        private var cacheInterceptor: CacheInterceptor? = null

        fun setLocalServerEnabled(enabled: Boolean) = apply { localServer = enabled }

        fun setCacheInterceptor(interceptor: CacheInterceptor) = apply { cacheInterceptor = interceptor }

        fun setConnectionInterceptor(interceptor: ConnectionInterceptor) = apply { connectionInterceptor = interceptor }

        fun build() = WebSessionConfig(connectionInterceptor)
    }
}

class WebSessionEngine private constructor() {
    fun createSession(url: String, config: WebSessionConfig): WebSession? = WebSession(url, config)

    companion object {
        private val INSTANCE = WebSessionEngine()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}

/**
 * Once its client is ready, reads the page through the config's connection (else over HTTP) on a
 * worker thread and loads it into the client's web view; if the connection fails, the web view
 * loads the URL itself. Keeps no cache: resources are not served from it.
 */
class WebSession(val url: String, private val config: WebSessionConfig) {
    var sessionClient: WebViewSessionClient? = null
        private set

    fun bindClient(client: WebViewSessionClient?) {
        sessionClient = client
        client?.session = this
    }

    fun destroy() {
        sessionClient = null
    }

    fun start(webView: WebView) {
        Thread {
            val connection = config.connectionInterceptor?.getConnection(this, null) ?: HttpConnection(this)
            val page = if (connection.open2() == 0) {
                try { connection.responseStream.readBytes().toString(Charsets.UTF_8) } catch (e: Exception) { null } finally { connection.closeStream() }
            } else null
            // The main looper's handler, not webView.post: a post from this thread while the view
            // is being attached could land in a run queue that is never run.
            Handler(Looper.getMainLooper()).post {
                if (sessionClient == null) return@post
                if (page != null) webView.loadDataWithBaseURL(url, page, "text/html", "utf-8", url) else webView.loadUrl(url)
            }
        }.start()
    }

    /** The session's URL over HTTP, with the placeholder hosts pointed at this machine. */
    private class HttpConnection(session: WebSession) : WebSessionConnection(session, null) {
        private var response: Response? = null

        override fun open2(): Int = try {
            val r = client.newCall(Request.Builder().url(session.url).build()).execute()
            response = r
            responseStream = BufferedInputStream(r.body!!.byteStream())
            if (r.isSuccessful) 0 else -1
        } catch (e: Exception) {
            Log.w("RSDK", "page not fetched: $e")
            -1
        }

        override fun getResponseStream(): BufferedInputStream = responseStream

        override fun closeStream() {
            response?.close()
        }

        override fun getStatusCode(): Int = response?.code ?: -1

        override fun getResponseHeaders(): MutableMap<String, MutableList<String>> =
            response?.headers?.toMultimap()?.mapValues { it.value.toMutableList() }?.toMutableMap() ?: HashMap()

        override fun getETag(): String = response?.header("ETag") ?: ""

        companion object {
            val client: OkHttpClient = OkHttpClient.Builder().addInterceptor(HostInterceptor()).build()
        }
    }
}
