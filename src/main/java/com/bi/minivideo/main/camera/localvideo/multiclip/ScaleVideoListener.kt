/*
 * Passes the end of a media-processing job on to an RxJava emitter. All three lateinit fields must
 * be set before a callback fires, or it throws. On end it releases the scaler, emits currentInfo,
 * then completes. On error it releases and completes without emitting.
 */
package com.bi.minivideo.main.camera.localvideo.multiclip

import com.ycloud.api.process.MediaProcessListener
import com.yy.mobile.util.log.MLog
import io.reactivex.ObservableEmitter

class ScaleVideoListener : MediaProcessListener {

    lateinit var videoScaler: VideoScaler
    lateinit var emitter: ObservableEmitter<LocalInfo>
    lateinit var currentInfo: LocalInfo

    override fun onEnd() {
        MLog.info("MultiClipViewModel", "scalevideo end $currentInfo , thread ${Thread.currentThread()}")
        videoScaler.release()
        emitter.onNext(currentInfo)
        emitter.onComplete()
    }

    override fun onError(code: Int, msg: String?) {
        MLog.error("MultiClipViewModel", "scalevideo error $code, $msg")
        videoScaler.release()
        // Completes without calling onError, so subscribers see an empty stream, not a failure.
        emitter.onComplete()
    }

    override fun onProgress(progress: Float) {
        MLog.info("MultiClipViewModel", "scalevideo progress $progress")

    }

    override fun onExtraInfo(code: Int, extra: String?) {

    }
}
