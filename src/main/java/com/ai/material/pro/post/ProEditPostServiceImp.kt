/*
 * Publishes a pro-edit material. It checks that the rendered video and the material zip exist, and
 * saves a JPEG cover from the video or reuses one already cached. It then uploads the video, the
 * cover and the zip one after another, reporting combined byte progress. Finally it posts their
 * URLs, the fixed request fields, an MD5 and the media info to the server. One HashMap carries the
 * request fields through the chain, and the server's reply code is folded into a
 * ProMaterialUploadResult.
 */
package com.ai.material.pro.post

import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Pair
import callback.ValueConsumer
import com.ai.fly.base.repository.BaseRepository
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.utils.VideoMediaHelper
import com.ai.fly.utils.VideoMediaInfo
import com.ai.fly.video.VideoService
import com.ai.material.pro.bean.ProMaterialPostParam
import com.ai.material.pro.post.bean.ProMaterialUploadPendingData
import com.ai.material.pro.post.bean.ProMaterialUploadResult
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil
import com.bi.basesdk.util.BitmapUtil
import com.bi.utils.supplierByVideo
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.UrlStringUtils
import com.dralavo.log.Logger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging.AppLog
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis
import upload.UploadProgress
import java.io.File
import java.io.IOException

@ServiceRegister(serviceInterface = ProEditPostService::class)
class ProEditPostServiceImp : BaseRepository(),ProEditPostService  {

    companion object {
        private val postPendingDataMap = HashMap<String, ProMaterialUploadPendingData>()
    }

    internal val TAG = "proPostService"


    /**
     * Adds size, duration, width and height as strings only when info is non-null; it mutates and
     * returns the same map it was given.
     */
    internal fun appendVideoMediaInfo(map: MutableMap<String, String>, info: VideoMediaInfo?): Map<String, String> {
        if (info != null) {
            map["size"]     = info.size.toString()
            map["duration"] = info.duration.toString()
            map["width"]    = info.width.toString()
            map["height"]   = info.height.toString()
        }
        return map
    }

    // 封面图缓存路径
    private fun coverPath(videoPath: String): String {
        // The name is built from the video path, so posting the same video again finds the earlier
        // cover file, which saveCoverImageForVideo then emits without decoding a new frame.
        val coverFile = File(AppCacheFileUtil.getCacheDir("temp"), "cover_pro_" + UrlStringUtils.toFileName(videoPath) + ".jpg")
        return coverFile.absolutePath
    }

    // 获取md5
    internal fun getMD5(videoPath: String): String  {
        var md5 = ""
        try {
            // On IOException the error is logged and the empty initial value is returned, so the
            // request is still sent with that md5.
            md5 = BinaryUtil.calculateBase64Md5(videoPath)
        } catch (e: IOException) {
            Logger.withTag(TAG).error("get oss md5 error", e)
        }
        return md5
    }

    private fun printThreadName(msg:String) {
        AppLog.i(TAG, ": $msg:${Thread.currentThread().name}")
    }

    private fun saveCoverImageForVideo(videoPath: String, coverDesPath: String): Observable<String> {
        return Observable.create<String> { emitter ->
            printThreadName("postProEditMaterial 2")
            if (File(coverDesPath).exists()) {
                emitter.onNext(coverDesPath)
                emitter.onComplete()
                return@create //跳过
            }

            val provider = File(videoPath).supplierByVideo()
            val bitmap = provider.get()
            // A missing frame or a failed save ends the stream with an error, which reaches the
            // subscriber of uploadProEditMaterial directly, since the -44 replacement only covers
            // the upload step.
            if (bitmap == null) {
                if (!emitter.isDisposed) {
                    emitter.onError(Exception("get thumbnail from $videoPath null"))
                }
                return@create //跳过
            }

            if (BitmapUtil.saveBitmap(bitmap, coverDesPath, Bitmap.CompressFormat.JPEG, 98)) {
                emitter.onNext(coverDesPath)
                emitter.onComplete()
            } else {
                if (!emitter.isDisposed) {
                    emitter.onError(Exception("save thumbnail from $videoPath null"))
                }
            }
        }

    }

    private fun uploadFileWithCache(
        filePath: String
    ): Observable<UploadProgress>? {
        if (TextUtils.isEmpty(filePath)) {
            // Emits one UploadProgress built here, without asking VideoService.
            return Observable.just(UploadProgress("", "", false, 0, 1))
        }

        return Axis.getService(VideoService::class.java)!!.uploadFileWithCache(filePath)
    }

    private fun uploadResFiles(videoPath: String, coverPath: String, proMaterialLocalPath: String): Observable<Pair<Array<UploadProgress?>, Float>>? {
        val uploadResults = arrayOfNulls<UploadProgress>(3)
        // Missing files count as 0 bytes. If all three are 0, the divisor becomes 1 so that
        // progress stays finite.
        var totalSize = File(videoPath).length() + File(coverPath).length() + File(proMaterialLocalPath).length()
        if (totalSize <= 0) totalSize = 1

        // concat subscribes to the uploads one after another, in video, cover, zip order. Each
        // doOnNext keeps that file's latest progress in its slot, and map builds a fresh array
        // from all three slots.
        return Observable.concat(uploadFileWithCache(videoPath)!!.doOnNext { uploadResults[0] = it },
                        uploadFileWithCache(coverPath)!!.doOnNext { uploadResults[1] = it },
                        uploadFileWithCache(proMaterialLocalPath)!!.doOnNext { uploadResults[2] = it }
                    ).map {
                        val videoUpload = uploadResults[0]
                        val coverUpload = uploadResults[1]
                        val materialUpload = uploadResults[2]

                        // Example: files of 600, 100 and 300 bytes give totalSize 1000; with the
                        // video reporting 600 and the cover 50, progress is 650 / 1000 = 0.65.
                        val currentSize = (videoUpload?.currentSize ?: 0L) + (coverUpload?.currentSize ?: 0L) + (materialUpload?.currentSize ?: 0L)
                        val progress = currentSize.toFloat() / totalSize
                        Pair(arrayOf(videoUpload, coverUpload, materialUpload), progress)
                    }
    }

    //发布以布局为模板的高级视频模板
    override fun uploadProEditMaterial(postParam: ProMaterialPostParam, progressListener: ValueConsumer<Float>?): Observable<ProMaterialUploadResult>? {
        // Fixed fields are set now, at call time; the URL, md5 and media-info entries are added
        // inside the chain after the uploads finish.
        val map = HashMap<String, String>()
        map["min_version"] = postParam.minVersion ?: ""
        map["config"]      = postParam.config
        map["bi_id"]       = postParam.bid
        map["parent_id"]   = postParam.patternId ?: ""

        // Bad input comes out as an emitted result rather than an error: -33 for a missing video
        // file, -11 for a missing zip.
        if (TextUtils.isEmpty(postParam.effectResultVideoPath) || !File(postParam.effectResultVideoPath).exists()) {
            return Observable.just(ProMaterialUploadResult(-33, -33, "video path error"))
        }
        if (TextUtils.isEmpty(postParam.proMaterialLocalPath) || !File(postParam.proMaterialLocalPath).exists()) {
            return Observable.just(ProMaterialUploadResult(-11, -11, "sky media zip path error"))
        }

        val coverPath = coverPath(postParam.effectResultVideoPath!!)
        val postObservable = saveCoverImageForVideo(postParam.effectResultVideoPath!!, coverPath).flatMap { _coverPath ->
            AppLog.i(TAG,"[高级编辑]上传视频 封面 skyMedia Res文件")
            uploadResFiles(postParam.effectResultVideoPath!!, _coverPath, postParam.proMaterialLocalPath!!)!!.run {
                // Uploads run on Schedulers.io(). Progress is delivered to the listener on the main
                // thread, and then the work moves off the main thread again.
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()); }.run {
                // Each progress fraction goes to the listener and only the last emission is passed
                // on. Any upload error is replaced by throwing a ProMaterialUploadResult with -44,
                // which the subscriber then receives as the error.
                doOnNext { progressListener?.accept(it.second) }
                .run { observeOn(Schedulers.io()) }
                .run { lastElement().toObservable(); }
                .run { onErrorReturn { throw ProMaterialUploadResult(-44, -44) }
                }
            }
        }.lastElement().toObservable()
        .flatMap { uploads ->
            uploads.first.let {

                // Slots 0, 1 and 2 follow the concat order; an absent upload or URL is sent as an
                // empty string.
                map["url"]      = it?.get(0)?.url ?: ""
                map["cover"]    = it?.get(1)?.url ?: ""
                map["video_source"] = it?.get(2)?.url ?: ""
                map["md5"]      = getMD5(postParam.effectResultVideoPath!!)

                val info: VideoMediaInfo? = VideoMediaHelper.extractLocalVideoInfo(postParam.effectResultVideoPath!!)
                appendVideoMediaInfo(map, info)

                AppLog.i(TAG, "[高级编辑]postUserMakeEffect")

                // The reply becomes a result whose first value is 1 when code >= 0 and -1
                // otherwise; for example, code 0 gives (1, 0, msg) and code -5 gives (-1, -5,
                // msg).
                getRetrofit(ServerApiType.PHP).create(ProEditPostApi::class.java).postUserMakeEffect(map)
            }
        }.lastElement().toObservable().map { t ->
            //解析错误码,并返回
            ProMaterialUploadResult(
                run { AppLog.i(TAG, "[高级编辑]postUserMakeEffect Result"); t }.run { if (code >= 0) 1 else -1 },
                t.code,
                t.msg
            )
        }
        // Nothing from the cover step on runs until the caller subscribes; the path checks and
        // fixed fields above have already run at call time.
        return postObservable
    }


}
