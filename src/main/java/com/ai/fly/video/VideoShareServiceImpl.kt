/*
 * Downloads a video URL into the app cache and copies files into DCIM/MvBit, both on the io
 * scheduler. The download writes to a .part file and renames it only when it is complete. A later
 * call for the same URL therefore finds the finished file and skips the network.
 */
package com.ai.fly.video

import android.os.Environment
import com.ai.fly.utils.MediaScanHelper
import com.dralavo.commonutil.system.RuntimeContext
import com.yy.mobile.http.HostInterceptor
import com.yy.mobile.http.download.FileInfo
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import tv.athena.annotation.ServiceRegister
import java.io.File
import java.io.IOException

/** Downloads with OkHttp into the cache (once per URL) and copies videos into DCIM/MvBit. */
@ServiceRegister(serviceInterface = VideoShareService::class)
class VideoShareServiceImpl : VideoShareService {

    private val client by lazy { OkHttpClient.Builder().addInterceptor(HostInterceptor()).build() }

    override fun downloadVideo(url: String?): Observable<FileInfo> = Observable.create<FileInfo> { emitter ->
        if (url.isNullOrEmpty()) throw IOException("no video url")
        val dir = File(RuntimeContext.getApplicationContext().cacheDir, "video_download").apply { mkdirs() }
        // The name is the URL's hashCode in hex; a hash of 255 names the file ff.mp4.
        val target = File(dir, Integer.toHexString(url.hashCode()) + ".mp4")
        if (!target.isFile) {
            val part = File(dir, target.name + ".part")
            client.newCall(Request.Builder().url(url).build()).execute().use { rsp ->
                if (!rsp.isSuccessful) throw IOException("download failed: HTTP ${rsp.code}")
                val body = rsp.body ?: throw IOException("download failed: no body")
                val total = body.contentLength()
                var done = 0L
                var percent = -1
                body.byteStream().use { input ->
                    part.outputStream().use { out ->
                        val buf = ByteArray(16 * 1024)
                        // Reading stops as soon as the subscriber disposes.
                        while (!emitter.isDisposed) {
                            val n = input.read(buf)
                            if (n < 0) break
                            out.write(buf, 0, n)
                            done += n
                            // Progress is emitted only when the whole percent changes; 50 000 of
                            // 200 000 bytes gives 25. With no content length it stays 0 until the
                            // done item.
                            val p = if (total > 0) (done * 100 / total).toInt() else 0
                            if (p != percent) { percent = p; emitter.onNext(FileInfo(target, p, false)) }
                        }
                    }
                }
            }
            // A disposed download drops its partial file and emits nothing more, so a cut-off
            // download never takes the final name.
            if (emitter.isDisposed) { part.delete(); return@create }
            // renameTo reports failure by returning false rather than throwing, hence the check.
            if (!part.renameTo(target)) throw IOException("cannot keep $target")
        }
        // The done item is emitted both after a fresh download and for a file already cached.
        emitter.onNext(FileInfo(target, 100, true))
        emitter.onComplete()
    }.subscribeOn(Schedulers.io())

    override fun saveToDICM(filePath: String?): Observable<Pair<Boolean, String>> = Observable.fromCallable {
        val source = File(filePath ?: "")
        if (!source.isFile) throw IOException("no such file: $filePath")
        @Suppress("DEPRECATION")
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MvBit").apply { mkdirs() }
        // A name without .mp4 gets it added.
        val target = File(dir, if (source.name.endsWith(".mp4")) source.name else source.name + ".mp4")
        // Overwrites a file of the same name, so saving the same source twice keeps a single copy.
        source.copyTo(target, true)
        try {
            MediaScanHelper.insertMediaAndScan(RuntimeContext.getApplicationContext(), target)
        } catch (e: Exception) {
            // the copy is kept even when the gallery is not told
        }
        // The result is true whenever the copy succeeded; failures arrive as errors from the
        // throws above.
        Pair(true, target.absolutePath)
    }.subscribeOn(Schedulers.io())
}
