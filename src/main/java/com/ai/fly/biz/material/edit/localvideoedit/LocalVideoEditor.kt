/*
 * Downloads a template zip over HTTP and unpacks it into a folder, also copying any font files
 * aside. The one public call wraps the whole job in a cold Observable. Nothing runs until it is
 * subscribed. Then the download, the unzip and the zip's removal run in that order on the
 * subscriber's thread, while progress reports are posted to the main thread. One OkHttp client is
 * built on first use and shared by every download.
 */
package com.ai.fly.biz.material.edit.localvideoedit

import com.ai.fly.biz.material.LoadingListener
import com.dralavo.storage.downloader.DownloadInfo
import com.yy.mobile.http.HostInterceptor
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

/** Fetches a template package and unpacks it into the template folder. */
object LocalVideoEditor {
    /**
     * Built on first use and reused by every download; the HostInterceptor is added to each
     * request it sends.
     */
    private val client by lazy { OkHttpClient.Builder().addInterceptor(HostInterceptor()).build() }

    /**
     * Downloads [template] (the package URL), unzips it into [outputPath] and copies its fonts
     * (.ttf/.otf) into [fontPath]; progress goes to [listener] on the main thread. Emits the
     * template folder.
     */
    @JvmStatic
    fun downloadResAndUnZip(template: String?, fontPath: String?, outputPath: String?, listener: LoadingListener<DownloadInfo<*>>?): Observable<File> =
        Observable.fromCallable {
            // Checked inside the callable, so a missing URL or folder reaches the subscriber as
            // onError rather than throwing at call time.
            if (template.isNullOrEmpty() || outputPath.isNullOrEmpty()) throw IOException("no template $template or output $outputPath")
            val out = File(outputPath)
            // The package is saved beside the folder: for outputPath /cache/localVideoEdit/42 it
            // goes to /cache/localVideoEdit/42.zip.
            val zip = File(out.parentFile, out.name + ".zip")
            download(template, zip, listener)
            unzip(zip, out, fontPath?.let { File(it) })
            // Reached only after a whole unzip; if the download or the unzip throws, this is
            // skipped and the zip file stays on disk.
            zip.delete()
            out
        }

    private fun download(url: String, zip: File, listener: LoadingListener<DownloadInfo<*>>?) {
        // One progress object per download, reused for every report, so the listener receives the
        // same instance with a growing current.
        val info = DownloadInfo(url, url, zip.path)
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
            val body = response.body ?: throw IOException("no body for $url")
            // contentLength is -1 when the server gives no length; total then stays at or below
            // zero and no progress is reported.
            info.total = body.contentLength()
            zip.parentFile?.mkdirs()
            body.byteStream().use { input ->
                zip.outputStream().use { output ->
                    val buf = ByteArray(16 * 1024)
                    while (true) {
                        val n = input.read(buf)
                        if (n < 0) break
                        output.write(buf, 0, n)
                        info.current += n
                        // Each read of up to 16 KiB posts a report to the main thread; by the time
                        // the listener reads info, current may already have grown further.
                        if (info.total > 0 && listener != null) {
                            AndroidSchedulers.mainThread().scheduleDirect { listener.onLoading(url, info) }
                        }
                    }
                }
            }
        }
    }

    private fun unzip(zip: File, out: File, fontDir: File?) {
        out.mkdirs()
        ZipInputStream(zip.inputStream()).use { input ->
            while (true) {
                val entry = input.nextEntry ?: break
                val target = File(out, entry.name)
                // Each entry must resolve inside the output folder; a name such as ../x resolves
                // above it and aborts the unzip with an IOException.
                if (!target.canonicalPath.startsWith(out.canonicalPath)) throw IOException("bad entry ${entry.name}")
                if (entry.isDirectory) {
                    target.mkdirs()
                    continue
                }
                target.parentFile?.mkdirs()
                target.outputStream().use { input.copyTo(it) }
                val name = target.name.lowercase()
                // The match ignores case, so FONT.TTF counts; the font is copied into fontDir,
                // overwriting a same-named file, and also stays in the template folder.
                if (fontDir != null && (name.endsWith(".ttf") || name.endsWith(".otf"))) {
                    target.copyTo(File(fontDir, target.name), true)
                }
            }
        }
    }
}
