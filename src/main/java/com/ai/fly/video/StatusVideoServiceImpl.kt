/*
 * Carries out the look pager's moment actions on the registered VideoService and
 * VideoShareService. download chains the detail call, the video download and the DCIM copy. delete
 * turns the server's removal answer into true or an error, and clearNewFlag marks the moment as
 * seen in local preferences.
 */
package com.ai.fly.video

import android.content.Context
import com.dralavo.commonutil.system.RuntimeContext
import io.reactivex.Observable
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis
import java.io.IOException

/** Saves, removes and marks the look pager's moments through the video services. */
@ServiceRegister(serviceInterface = StatusVideoService::class)
class StatusVideoServiceImpl : StatusVideoService {

    /**
     * Looked up on each access; the !! throws when no such service is registered.
     */
    private val videoService get() = Axis.getService(VideoService::class.java)!!
    private val shareService get() = Axis.getService(VideoShareService::class.java)!!

    override fun download(momentId: Long): Observable<Pair<Boolean, String>> =
        videoService.getMomentDetail(momentId).flatMap { rsp ->
            val url = rsp.data?.tMomWrap?.tVideo?.sVideoUrl
            // A negative code or a missing URL fails the stream. Otherwise progress items are
            // filtered out, so only the finished file is copied.
            if (rsp.code < 0 || url.isNullOrEmpty()) Observable.error(IOException("no video of moment $momentId"))
            else shareService.downloadVideo(url).filter { it.mIsDone }
                .flatMap { shareService.saveToDICM(it.mFile.absolutePath) }
        }

    override fun delete(momentId: Long): Observable<Boolean> =
        videoService.removeMoment(momentId).map {
            // A negative code becomes an error that carries the server's message when one is sent.
            if (it.code < 0) throw IOException(it.data?.sMsg ?: "remove failed: ${it.code}")
            true
        }

    override fun clearNewFlag(momentId: Long): Observable<Boolean> = Observable.fromCallable {
        RuntimeContext.getApplicationContext().getSharedPreferences("moment_seen", Context.MODE_PRIVATE)
            .edit().putBoolean(momentId.toString(), true).apply()
        true
    }
}
