/*
 * Installs named model types on demand: startLoad claims the types, fetches one model list from
 * the server, then installs the types one after another by downloading each zip to the cache dir,
 * checking its MD5 and unzipping it into the type's own directory. A type counts as loaded once
 * its MD5 is stored in shared preferences and its directory exists. getVenusModelHadLoadList reads
 * that, and install uses it to skip a download. Progress and failures reach the registered
 * callbacks on the main thread, and each callback hears only about the types in its valid list.
 */
package com.dralavo.venus

import android.content.Context
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.log.Logger2
import com.dralavo.venus.bean.VenusErrorCodes
import com.dralavo.venus.bean.VenusFailMsg
import com.dralavo.venus.bean.VenusModelBean
import com.dralavo.venus.bean.VenusModelData
import com.dralavo.venus.bean.VenusModelResponse
import com.yy.mobile.http.HostInterceptor
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipInputStream
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.http.GET
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

/**
 * Fetches the model list from the PHP server, downloads each model's zip, checks its MD5, unzips it
 * under files/venus/<type> and keeps the installed MD5 per type. Error codes: -110 the list could
 * not be fetched, -111 the list has no model of the type, -112 the download failed, -113 the MD5
 * does not match, -114 the zip could not be unpacked.
 */
@ServiceRegister(serviceInterface = VenusResourceService::class)
class VenusResourceServiceImpl : VenusResourceService {

    interface VenusModelApi {
        @GET("/index.php?r=venus/modelList")
        fun getModelList(): Observable<VenusModelResponse>
    }

    /**
     * Carries the error code and the zip URL to notifyFail, which turns them into the
     * VenusFailMsg; the URL is null when the list or the type's entry is missing.
     */
    private class LoadException(val code: Int, val url: String?, message: String, cause: Throwable? = null) :
        IOException(message, cause)

    /**
     * A copy-on-write list lets notifyProgress and notifyFail iterate while a callback registers
     * or unregisters itself; addIfAbsent keeps each callback once.
     */
    private val callbacks = CopyOnWriteArrayList<VenusLoadCallback>()
    /**
     * Holds every load's subscription so that onDestroy can dispose them all together.
     */
    private val loads = CompositeDisposable()
    /**
     * Types with a load in flight. Guarded by synchronized(running) because startLoad adds to it
     * on the caller's thread and doFinally removes from it on another thread.
     */
    private val running = HashSet<String>()
    private val client by lazy { OkHttpClient.Builder().addInterceptor(HostInterceptor()).build() }

    private val context: Context get() = RuntimeContext.getContext()
    /**
     * Maps each installed type to the MD5 of the zip it was unpacked from.
     */
    private val prefs get() = context.getSharedPreferences("venus_models", Context.MODE_PRIVATE)

    private fun modelDir(type: String) = File(File(context.filesDir, "venus"), type)

    /**
     * A type counts only if prefs holds an MD5 for it and its directory exists, so a type whose
     * directory was deleted is absent; associateWith keeps one entry for a type passed twice.
     */
    override fun getVenusModelHadLoadList(vararg modelTypes: String): Map<String, String> =
        modelTypes.filter { prefs.contains(it) && modelDir(it).isDirectory }.associateWith { modelDir(it).absolutePath }

    /**
     * Compares against the distinct count because the map collapses duplicates: for ("vn2Hair",
     * "vn2Hair") with hair installed, 1 equals 1 and the result is true. No types gives 0 == 0,
     * also true.
     */
    override fun isHadLoadListSuccess(vararg modelTypes: String): Boolean =
        getVenusModelHadLoadList(*modelTypes).size == modelTypes.distinct().size

    override fun register(callback: VenusLoadCallback) {
        callbacks.addIfAbsent(callback)
    }

    override fun unRegister(callback: VenusLoadCallback) {
        callbacks.remove(callback)
    }

    override fun startLoad(from: String, vararg modelTypes: String) {
        // Claims each type in running and drops those already loading, so two quick calls for one
        // type start one download; if nothing is left, the call returns before any request.
        val types = synchronized(running) { modelTypes.distinct().filter { running.add(it) } }
        if (types.isEmpty()) return
        Logger2.info(TAG, "startLoad from=$from types=$types")
        // Without the common service or its PHP retrofit, the list becomes an error observable and
        // ends as MODEL_LIST_FAILED, like a failed request or a response without data.
        val api = Axis.getService(CommonService::class.java)?.getRetrofit(ServerApiType.PHP)?.create(VenusModelApi::class.java)
        val list = api?.getModelList()?.map { it.data ?: throw IOException("no model list") }
            ?: Observable.error(IOException("no PHP service"))
        // Only errors before the list arrives are wrapped as MODEL_LIST_FAILED. concatMap installs
        // the types in order, so the first failing type ends the stream and later types of this
        // call are not tried. doFinally then frees every claimed type.
        loads.add(list.onErrorResumeNext { e: Throwable ->
            Observable.error(LoadException(VenusErrorCodes.MODEL_LIST_FAILED, null, "model list: ${e.message}", e))
        }.flatMap { data -> Observable.fromIterable(types).concatMap { type -> install(type, data) } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { synchronized(running) { running.removeAll(types) } }
            .subscribe({ (type, progress) -> notifyProgress(type, progress) }, { e -> notifyFail(types, e) }))
    }

    /** Emits (type, progress) while the model loads; progress 1 when it is installed. */
    private fun install(type: String, data: VenusModelData): Observable<Pair<String, Float>> = Observable.create { emitter ->
        val bean = beansOf(data, type).firstOrNull()
            ?: throw LoadException(VenusErrorCodes.NO_MODEL_OF_TYPE, null, "no model of type $type")
        // Skips the download when the stored MD5 equals the list's and the directory exists; the
        // type then reports progress 1 at once.
        if (prefs.getString(type, null) == bean.md5 && modelDir(type).isDirectory) {
            emitter.onNext(type to 1f)
            emitter.onComplete()
            return@create
        }
        // One zip per type name in the cache dir; it is removed after the unzip or after a failed
        // MD5 check.
        val zip = File(File(context.cacheDir, "venus"), "$type.zip")
        zip.parentFile?.mkdirs()
        try {
            client.newCall(Request.Builder().url(bean.zipUrl).build()).execute().use { response ->
                val body = response.body
                // A non-success status or a missing body is thrown here and turned into
                // DOWNLOAD_FAILED by the catch below.
                if (!response.isSuccessful || body == null) throw IOException("HTTP ${response.code}")
                // contentLength is -1 when the server sends no length, and then no progress is
                // emitted during the download.
                val total = body.contentLength()
                var read = 0L
                body.byteStream().use { input ->
                    zip.outputStream().use { out ->
                        val buf = ByteArray(16 * 1024)
                        while (true) {
                            val n = input.read(buf)
                            if (n < 0) break
                            out.write(buf, 0, n)
                            read += n
                            // Download progress is scaled to 0..0.9, leaving 1 for the installed
                            // state: 4 MB read of 8 MB reports 0.45.
                            if (total > 0) emitter.onNext(type to 0.9f * read / total)
                        }
                    }
                }
            }
        } catch (e: IOException) {
            // An exception thrown inside Observable.create reaches the subscriber as onError, so
            // the load ends with DOWNLOAD_FAILED and the zip URL.
            throw LoadException(VenusErrorCodes.DOWNLOAD_FAILED, bean.zipUrl, "download: ${e.message}", e)
        }
        // An empty MD5 in the list skips the check; otherwise the hex digest is compared ignoring
        // case.
        if (bean.md5.isNotEmpty() && !bean.md5.equals(md5Of(zip), ignoreCase = true)) {
            zip.delete()
            throw LoadException(VenusErrorCodes.MD5_MISMATCH, bean.zipUrl, "md5 mismatch")
        }
        // The stored MD5 is removed, and committed synchronously, before unzip wipes the old
        // directory, so an unzip that fails halfway leaves the type not loaded.
        prefs.edit().remove(type).commit()
        try {
            unzip(zip, modelDir(type))
        } catch (e: IOException) {
            throw LoadException(VenusErrorCodes.UNZIP_FAILED, bean.zipUrl, "unzip: ${e.message}", e)
        } finally {
            // The zip is deleted whether the unzip succeeds or fails.
            zip.delete()
        }
        // The MD5 is stored only after a full unzip, which marks the type as loaded.
        prefs.edit().putString(type, bean.md5).apply()
        emitter.onNext(type to 1f)
        emitter.onComplete()
    }

    /**
     * An unknown type name or a null list gives an empty list, which install reports as
     * NO_MODEL_OF_TYPE.
     */
    private fun beansOf(data: VenusModelData, type: String): List<VenusModelBean> = when (type) {
        "venus" -> data.venus
        "vn2Hair" -> data.vn2Hair
        "vn2Portrait" -> data.vn2Portrait
        "vn2Sky" -> data.vn2Sky
        "vn2Clothes" -> data.vn2Clothes
        "vn2Comic" -> data.vn2Comic
        "vn2Cartoon" -> data.vn2Cartoon
        "vn2Animal" -> data.vn2Animal
        "vn2Head" -> data.vn2Head
        "vn2Face" -> data.vn2Face
        else -> null
    }.orEmpty()

    private fun md5Of(file: File): String {
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buf = ByteArray(16 * 1024)
            while (true) {
                val n = input.read(buf)
                if (n < 0) break
                digest.update(buf, 0, n)
            }
        }
        // Two lowercase hex digits per byte, so 32 characters; a negative byte such as -1 formats
        // as "ff".
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    private fun unzip(zip: File, dir: File) {
        // Wipes the earlier version so that no files of an older model remain.
        dir.deleteRecursively()
        dir.mkdirs()
        // The trailing separator makes the prefix check match only paths inside dir, not a sibling
        // directory such as vn2Hair2 next to vn2Hair.
        val root = dir.canonicalPath + File.separator
        ZipInputStream(zip.inputStream()).use { input ->
            while (true) {
                val entry = input.nextEntry ?: break
                val target = File(dir, entry.name)
                // An entry whose resolved path lies outside dir, such as one named with "../",
                // stops the unzip with an IOException that is reported as UNZIP_FAILED.
                if (!target.canonicalPath.startsWith(root)) throw IOException("entry outside the model dir: ${entry.name}")
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    target.parentFile?.mkdirs()
                    // copyTo reads only the current entry, because ZipInputStream ends each
                    // entry's stream at that entry's end.
                    target.outputStream().use { input.copyTo(it) }
                }
            }
        }
    }

    private fun notifyProgress(type: String, progress: Float) {
        callbacks.filter { it.validModelTypeList().contains(type) }.forEach {
            if (progress >= 1f) {
                // On success the callback gets every loaded type of its valid list, not just this
                // one.
                it.onSingleVenusSuccess(type, getVenusModelHadLoadList(*it.validModelTypeList()).keys.toTypedArray())
            } else {
                it.onSingleVenusLoading(type, progress)
            }
        }
    }

    private fun notifyFail(types: List<String>, e: Throwable) {
        Logger2.error(TAG, "load failed", e)
        val failure = e as? LoadException
        val msg = VenusFailMsg(failure?.code ?: VenusErrorCodes.DOWNLOAD_FAILED, failure?.url, e.message)
        // Each callback is told at most once, for the first type of this load that it handles and
        // that is not loaded, so types installed before the failure are skipped. A failure other
        // than a LoadException is reported as DOWNLOAD_FAILED with no URL.
        callbacks.forEach { callback ->
            types.firstOrNull { callback.validModelTypeList().contains(it) && !isHadLoadListSuccess(it) }
                ?.let { callback.onSingleVenusFail(it, e.cause ?: e, msg) }
        }
    }

    override fun onDestroy() {
        // clear disposes the running loads but keeps the container usable for later startLoad
        // calls; the disposal triggers doFinally, which frees the claimed types.
        loads.clear()
    }

    companion object {
        private const val TAG = "VenusResourceService"
    }
}
