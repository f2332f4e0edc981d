// Stand-in for the alrebex ad SDK's player helper (obfuscated names): f2.a.c = its download manager, f2.a.e = its cache-backed media source factory.
package f.f0.r.b

import android.content.Context
import com.yy.mobile.http.HostInterceptor
import f.f0.r.b.a4.o_2
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

class f2 {
    /** Fetches a media URI into the cache folder once (placeholder hosts pointed at this machine); file URIs are read in place. */
    class MediaSourceFactory(private val dir: File) {
        fun open(uri: String): File {
            if (uri.startsWith("file:") || uri.startsWith("/")) return File(uri.removePrefix("file://").removePrefix("file:"))
            val file = File(dir, Integer.toHexString(uri.hashCode()) + "_" + uri.substringAfterLast('/').substringBefore('?'))
            if (file.length() > 0) return file
            dir.mkdirs()
            client.newCall(Request.Builder().url(uri).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $uri")
                val tmp = File(dir, file.name + ".part")
                tmp.outputStream().use { response.body!!.byteStream().copyTo(it) }
                if (!tmp.renameTo(file)) throw IOException("cache write failed: $file")
            }
            return file
        }

        private companion object {
            val client: OkHttpClient = OkHttpClient.Builder().addInterceptor(HostInterceptor()).build()
        }
    }

    companion object a {
        private fun dir(context: Context) = File(context.cacheDir, "rsdk_media")

        fun c(context: Context): o_2 = o_2(dir(context))

        fun e(context: Context): MediaSourceFactory = MediaSourceFactory(dir(context))
    }
}
