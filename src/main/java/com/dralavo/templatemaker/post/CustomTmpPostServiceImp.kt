/*
 * Uploads a user-made template video together with the background video it depends on, reporting
 * progress and result codes to a TmpPostCallback. postCustomTmp handles two cases. If the
 * background id is already known, it saves a cover, uploads the video and cover, and posts the
 * effect to the server. Otherwise it stores the parameter and callback in a single slot and starts
 * postBgVideo, whose server-issued id later re-enters postCustomTmp through reportTo. The static
 * pendingDataCache, keyed by the background video's local path, carries each background's cover,
 * media info, id and state between these calls.
 */
package com.dralavo.templatemaker.post

import android.graphics.Bitmap
import android.util.Pair
import app.bgvideo.BgVideoPostParam
import app.bgvideo.BgVideoUploadPendingData
import callback.ValueConsumer
import com.ai.fly.base.repository.BaseRepository
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.base.wup.VF.VideoBase
import com.ai.fly.login.LoginService
import com.ai.fly.utils.VideoMediaHelper
import com.ai.fly.utils.VideoMediaInfo
import com.ai.fly.video.VideoService
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil
import com.bi.basesdk.util.BitmapUtil
import com.bi.utils.supplierByVideo
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.UrlStringUtils
import com.dralavo.log.Logger
import com.dralavo.templatemaker.bgcategory.BgCategoryApi
import com.dralavo.templatemaker.post.bean.BgVideoPostResult
import com.dralavo.templatemaker.post.bean.CustomTmpPostParam
import com.dralavo.templatemaker.post.bean.CustomTmpPostResult
import event.MomentWrapEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import org.greenrobot.eventbus.EventBus
import response.BgVideoResult
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis
import upload.UploadProgress

/**
 * Registered with Axis under CustomTmpPostService, so callers reach it through Axis.getService
 * rather than constructing it.
 */
@ServiceRegister(serviceInterface = CustomTmpPostService::class)
class CustomTmpPostServiceImp : BaseRepository(), CustomTmpPostService {

    private val logTag = "postService"
    /**
     * Holds only one template post waiting for its background id. A second waiting call replaces
     * the first; it is cleared once the server answers the template post.
     */
    private var pendingParam: CustomTmpPostParam? = null
    /**
     * Callback for the waiting post. postBgVideo reports through it (-1, -3, -5 and progress), and
     * so does the resumed template post.
     */
    private var listener: TmpPostCallback? = null
    private fun appendVideoMediaInfo(
        map: MutableMap<String, String>,
        videoMediaInfo: VideoMediaInfo?
    ): MutableMap<String, String> {
        // A null info leaves the map unchanged. For example, size 1048576 and duration 5000 become
        // the strings "1048576" and "5000".
        videoMediaInfo?.apply {
            map["size"] = size.toString()
            map["duration"] = duration.toString()
            map["width"] = width.toString()
            map["height"] = height.toString()
        }
        return map
    }

    private fun getMD5(filePath: String): String {
        // Stays as it is when hashing throws IOException, so the request still goes out. Other
        // exception types are not caught here.
        var md5 = ""
        try {
            md5 = BinaryUtil.calculateBase64Md5(filePath)
        } catch (e: IOException) {
            Logger.tag(logTag).error("get oss md5 error", e)
        }
        return md5
    }

    private fun printThreadName(method: String) {
        Logger.log("$logTag: $method:${Thread.currentThread().name}")
    }

    // 保存视频的截图
    private fun saveCoverImageForVideo(
        videoPath: String,
        coverDesPath: String
    ): Observable<String> {
        // Nothing runs until subscription, which therefore decides the thread the thumbnail is
        // extracted on.
        return Observable.create { emitter ->
            printThreadName("postBgVideo 2")
            // 先检测 cover文件是否存在
            if (File(coverDesPath).exists()) {
                // An existing file at the target is reused as is, so repeated posts of the same
                // video skip decoding.
                emitter.onNext(coverDesPath)
                emitter.onComplete()
            } else {
                // get() blocks until the frame is extracted.
                val coverBitmap: Bitmap? = File(videoPath).supplierByVideo().get()
                if (coverBitmap == null) {
                    // An error is only signalled while the subscriber is still attached, unlike
                    // the success path.
                    if (!emitter.isDisposed) {
                        emitter.onError(
                            Exception(
                                "get thumbnail from $videoPath null"
                            )
                        )
                    }
                } else {
                    if (BitmapUtil.saveBitmap(
                            coverBitmap, coverDesPath,
                            Bitmap.CompressFormat.JPEG, 98
                        )
                    ) {
                        emitter.onNext(coverDesPath)
                        emitter.onComplete()
                    } else {
                        if (!emitter.isDisposed) {
                            emitter.onError(
                                Exception(
                                    "save thumbnail from $videoPath null"
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Emits pairs of per-file upload states and overall progress. Index 0 holds the video and
     * index 1 the cover, in argument order, which the callers' url lookups rely on.
     */
    private fun uploadVideoAndCover(
        videoPath: String,
        coverPath: String
    ): Observable<Pair<Array<UploadProgress>, Float>> {
        printThreadName("postBgVideo 4")
        // The !! throws if no VideoService is registered with Axis.
        return Axis.getService(VideoService::class.java)!!
            .uploadVideoAndCover(videoPath, coverPath)
    }

    /**
     * Returns null for a missing path, an immediate result for a finished upload, or a chain that
     * uploads, registers the background with the server and then resumes any waiting template
     * post.
     */
    override fun postBgVideo(
        bgVideoPostParam: BgVideoPostParam,
        progressListener: ValueConsumer<Float>?
    ): Observable<BgVideoResult>? {

        // No background video: -1 to the stored callback (the cover is made from the video below)
        if (bgVideoPostParam.bgVideoLocalPath.isNullOrEmpty()) {
            listener?.onPostResult(
                CustomTmpPostResult(-1)
            )
            // Null instead of an observable, so callers must use safe calls.
            return null
        }
        // The doOnError at the end of this chain drops the cache entry on any failure, so the next
        // call for this path starts over.
        return bgVideoPostParam.bgVideoLocalPath?.let { path ->
            printThreadName("postBgVideo 1")
            // One entry per local path, created on first use and shared with postCustomTmp.
            val pendingData: BgVideoUploadPendingData = pendingDataCache[path]
                ?: BgVideoUploadPendingData().also {
                    pendingDataCache[path] = it
                    Logger.log("AAA", "pending 11:${pendingDataCache.hashCode()}")
                }


            // Once a cached entry's state reaches 7, its stored id is returned without uploading
            // again.
            if (pendingData.pendingState >= 7) {
                return Observable.just(BgVideoResult().apply {
                    this.code = 0
                    this.data = BgVideoResult.Data(pendingData.bgVideoId)
                })
            }

            var coverPath = bgVideoPostParam.bgVideoLocalCover
            if (coverPath.isNullOrEmpty()) {
                // The caller's cover takes priority; the cached cover is the fallback.
                coverPath = pendingData.localVideoCover
            }

            (if (pendingData.localVideoCover.isNullOrEmpty()
                || (pendingData.localVideoCover?.let { File(it).exists() } != true)
            ) {
                // Runs when no cached cover exists or its file was deleted. It replaces any caller
                // cover with a temp-cache JPEG named from the video path.
                coverPath =
                    File(AppCacheFileUtil.getCacheDir("temp"), "cover_${UrlStringUtils.toFileName(path)}.jpg").absolutePath
                saveCoverImageForVideo(videoPath = path, coverDesPath = coverPath!!)
            } else {
                // When the cached cover exists, coverPath keeps the caller's cover if one was
                // given, otherwise the cached one.
                Observable.just(coverPath!!)
            }).flatMap { localVideoCover ->
                printThreadName("postBgVideo 3")
                // Only a real file is cached, so later calls for the same path take the reuse
                // branch.
                if (localVideoCover.isNotEmpty() && File(localVideoCover).exists()) {
                    pendingDataCache[path]?.localVideoCover = localVideoCover
                }

                // coverPath equals the emitted value in both branches above.
                uploadVideoAndCover(
                    videoPath = path,
                    coverPath = coverPath!!
                )
                    .subscribeOn(Schedulers.io())
                    .doOnNext {
                        printThreadName("postBgVideo 5")
                        // The same overall progress fraction goes to both the per-call listener
                        // and the stored callback.
                        progressListener?.accept(it.second)
                        listener?.onCustomTmpProgress(it.second)
                    }
                    .observeOn(Schedulers.io())
                    .lastElement()
                    .toObservable()
                    .onErrorReturn {
                        // Upload failure is reported as -3. Throwing here keeps the stream failed
                        // instead of emitting a fallback value.
                        listener?.onPostResult(
                            CustomTmpPostResult(-3)
                        )
                        throw BgVideoPostResult(-3)
                    }
            }.flatMap {
                printThreadName("postBgVideo 6")

                val pending = pendingDataCache[path]

                // Media info is extracted once per path and cached. If the entry was already
                // removed, it is extracted but not stored.
                val videoInfo =
                    pending?.videoMediaInfo ?: VideoMediaHelper.extractLocalVideoInfo(path).apply {
                        pending?.videoMediaInfo = this
                    }

                // If the id became ready meanwhile, the waiting post is resumed at once. This
                // happens when the lambda runs, and without comparing its path.
                if (pending?.pendingState == 7) {
                    return@flatMap Observable.just(BgVideoResult().apply {
                        this.code = 0
                        this.data = BgVideoResult.Data(pending.bgVideoId)
                    }).apply {
                        pendingParam?.run {

                            bgVideoId = pendingData.bgVideoId
                            postCustomTmp(this, listener).reportTo(listener)
                        }
                    }
                }

                // lastElement above passes on only the final upload state, whose entries carry the
                // uploaded urls. A missing url is sent as an empty string.
                val map = HashMap<String, String>().also { map ->
                    map["url"] = it.first[0].url ?: ""
                    map["cover"] = it.first[1].url ?: ""

                    map["md5"] = getMD5(path)
                    appendVideoMediaInfo(map, videoInfo)
                }
                getRetrofit(ServerApiType.PHP)
                    .create(BgCategoryApi::class.java)
                    .postBgVideo(map)
                    .doOnNext {
                        // A missing id fails the check below, so the waiting template post is told
                        // -5 instead of resumed.
                        pendingData.bgVideoId = it?.data?.bgVideoId ?: 0L
                        printThreadName("postBgVideo 6-1:${pendingData.bgVideoId}")

                        // A positive id resumes the waiting template post with that id. Any other
                        // id drops the cache entry and reports -5.
                        if (pendingData.bgVideoId > 0L) {
                            // Only a waiting post for this same background is resumed, so an
                            // upload for another path leaves it waiting.
                            pendingParam?.takeIf { p -> p.bgVideoLocalPath == path }?.run {
                                bgVideoId = pendingData.bgVideoId
                                postCustomTmp(this, listener).reportTo(listener)
                            }
                        } else {
                            pendingDataCache.remove(path)
                            listener?.onPostResult(CustomTmpPostResult(-5))
                        }
                    }.observeOn(Schedulers.io())
                    .lastElement()
                    .toObservable()
                    .onErrorReturn {
                        listener?.onPostResult(
                            CustomTmpPostResult(-5)
                        )
                        // Server failure is reported as -5, and the stream still ends in error.
                        throw BgVideoPostResult(-5)
                    }
            }.doOnError { pendingDataCache.remove(path) }
        }
    }


    /**
     * A positive bgVideoId uploads and posts right away. Otherwise the call waits for the
     * background upload and returns a placeholder result with code 2.
     */
    override fun postCustomTmp(
        customEffectParam: CustomTmpPostParam,
        listener: TmpPostCallback?
    ): Observable<CustomTmpPostResult>? {


        // 如果有背景id 有带上，则无需上传背景视频
        if (customEffectParam.bgVideoId > 0) {
            val localVideoPath = customEffectParam.effectResultVideoPath


            // A null effect video path makes the whole call return null.
            return localVideoPath?.let { localVideo ->
                val localCover =
                    File(
                        AppCacheFileUtil.getCacheDir("temp"),
                        "cover_${(UrlStringUtils.toFileName(localVideo))}.jpg"
                    ).absolutePath

                // The cover is always saved under the temp-cache name derived from the effect
                // video, so an existing file there is reused.
                saveCoverImageForVideo(videoPath = localVideo, coverDesPath = localCover)
                    .flatMap { savedCoverPath ->
                        uploadVideoAndCover(localVideo, savedCoverPath)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext { pair ->
                                printThreadName("postBgVideo 9:${pair.second.toString()}")
                                // Progress is observed on the main thread for the callback, then
                                // the chain moves back to io.
                                listener?.onBgVideoProgress(pair.second)
                            }
                            .observeOn(Schedulers.io())
                            .lastElement()
                            .toObservable()
                            .onErrorReturn {
                                // Any upload error becomes a CustomTmpPostResult with code -9.
                                throw CustomTmpPostResult(-9)
                            }
                            .flatMap { uploadResults ->
                                printThreadName("postBgVideo 10")

                                // The hash is of the effect video, not of the background video.
                                val md5 = getMD5(localVideo)
                                val map = HashMap<String, String>().also { map ->
                                    map["md5"] = md5

                                    map["config"] = customEffectParam.config ?: ""
                                    map["min_version"] = customEffectParam.minVersion.toString()
                                    // Links the effect to the background the server registered
                                    // earlier.
                                    map["bg_vid"] = customEffectParam.bgVideoId.toString()
                                    map["url"] = uploadResults.first[0].url ?: ""
                                    map["cover"] = uploadResults.first[1].url ?: ""
                                }
                                val videoMediaInfo =
                                    VideoMediaHelper.extractLocalVideoInfo(localVideo)
                                appendVideoMediaInfo(map, videoMediaInfo)

                                getRetrofit(ServerApiType.PHP)
                                    .create(BgCategoryApi::class.java)
                                    .postUserMakeEffect(map)
                                    .doOnNext {
                                        printThreadName("postBgVideo 11")
                                        // The waiting slot is freed as soon as the server answers,
                                        // whatever code it returns.
                                        pendingParam = null
                                    }
                                    .lastElement()
                                    .toObservable()
                                    .map {
                                        // Server codes of 0 or more map to 1, for example 0 gives
                                        // 1, and negatives map to -11. The raw code and message
                                        // are kept as well.
                                        val code =
                                            if (it.code >= 0) 1 else -11
                                        val moment: MomentWrap? = if (it.code >= 0) {
                                            MomentWrap().apply {
                                                iWrapType = 0
                                                lMomId = it.data?.momId ?: 0L
                                                // Falls back to uid 0 when no LoginService is
                                                // registered.
                                                lUid = Axis.getService(LoginService::class.java)?.uid
                                                    ?: 0L
                                                tVideo = VideoBase().apply {
                                                    sVideoUrl = uploadResults.first[0].url
                                                    sCoverUrl = uploadResults.first[1].url
                                                    iWidth = videoMediaInfo?.width ?: 0
                                                    iHeight = videoMediaInfo?.height ?: 0
                                                    sMD5 = md5
                                                    lSize = videoMediaInfo?.size ?: 0
                                                }
                                            }.also {
                                                // Only successful posts broadcast the new moment to
                                                // MomentWrapEvent subscribers.
                                                EventBus.getDefault()
                                                    .post(MomentWrapEvent(it))
                                            }
                                        } else {
                                            null
                                        }
                                        CustomTmpPostResult(
                                            code,
                                            it.code,
                                            it.msg,
                                            momentWrap = moment
                                        )
                                    }
                            }
                    }
            }
        } else {
            Logger.log("AAA", "pending 22:${pendingDataCache.hashCode()}")
            pendingDataCache[customEffectParam.bgVideoLocalPath]?.let {

                // A finished background supplies its id, and the recursive call then takes the
                // known-id branch.
                if (it.pendingState == 7) {
                    customEffectParam.bgVideoId = it.bgVideoId
                    customEffectParam.bgVideoLocalPath = ""
                    return postCustomTmp(customEffectParam, listener)
                }
            }
            // 记录待处理的参数和回调，等待背景视频 id
            pendingParam = customEffectParam
            // Replaces any earlier callback, so only the latest waiting caller is told the
            // outcome.
            this.listener = listener
            // 如果 bg video 没上传，先去上传

            if (pendingDataCache[customEffectParam.bgVideoLocalPath] == null) {
                // The upload starts only when no cache entry exists. With an entry present, the
                // upload already in progress will resume the stored param. Errors that are
                // BgVideoPostResult are skipped here, and any other error reports -1.
                postBgVideo(BgVideoPostParam(bgVideoLocalPath = customEffectParam.bgVideoLocalPath), null)?.subscribeOn(Schedulers.io())
                    ?.subscribe({}, { if (it !is BgVideoPostResult) listener?.onPostResult(CustomTmpPostResult(-1)) })
            }

            // Code 2 means waiting. The final result arrives later through the callback, via
            // reportTo.
            return CustomTmpPostResult(
                2,
                -1,
                "wait bg video id"
            ).let { Observable.just(it) }
        }
    }

    /** Runs a template post resumed by the background's id, its outcome to the callback. */
    private fun Observable<CustomTmpPostResult>?.reportTo(callback: TmpPostCallback?) {
        // Subscribes immediately. An error that is a CustomTmpPostResult is passed on as the
        // result, and any other error becomes -9.
        this?.subscribe({ callback?.onPostResult(it) }, { callback?.onPostResult(it as? CustomTmpPostResult ?: CustomTmpPostResult(-9)) })
    }

    /**
     * The cache is static, so every instance of this service shares the background upload state
     * for a given path.
     */
    companion object {
        // 存放处理背景视频对象.通过视频路径取出数据
        private val pendingDataCache: HashMap<String, BgVideoUploadPendingData> =
            HashMap<String, BgVideoUploadPendingData>()

    }
}
