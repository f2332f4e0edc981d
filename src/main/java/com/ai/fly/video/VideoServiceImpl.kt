/*
 * Implements the moment calls over WUP, each request carrying the logged-in user's id. List
 * answers become Resource values holding either data or an error, and upstream errors are also
 * turned into error Resources. Posting uploads the video and then the cover, reporting the mean
 * fraction, and only then sends postMoment with the resulting URLs. Uploaded URLs are kept for the
 * whole process, keyed by path and file length, so an unchanged file is sent once.
 */
package com.ai.fly.video

import android.app.Activity
import android.view.View
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.service.FileUploadService
import com.ai.fly.base.wup.VF.FavorMomentListReq
import com.ai.fly.base.wup.VF.FavorMomentListRsp
import com.ai.fly.base.wup.VF.MomentDetailReq
import com.ai.fly.base.wup.VF.MomentDetailRsp
import com.ai.fly.base.wup.VF.MomentListReq
import com.ai.fly.base.wup.VF.MomentListRsp
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.base.wup.VF.PostMomentReq
import com.ai.fly.base.wup.VF.PostMomentRsp
import com.ai.fly.base.wup.VF.RemoveMomentReq
import com.ai.fly.base.wup.VF.RemoveMomentRsp
import com.ai.fly.base.wup.VF.UserId
import com.ai.fly.login.LoginService
import com.ai.fly.video.preview.VideoPreviewActivity
import com.dralavo.arch.repository.DataFrom
import com.dralavo.net.wup.converter.WupResponse
import com.dralavo.net.wup.converter.WupResult
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import model.VideoCategoryList
import post.AlertDialogHelper
import resource.Resource
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis
import upload.UploadProgress
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/** The moments on the VF servant (WUP): lists by source, detail, removal, posting with uploads. */
@ServiceRegister(serviceInterface = VideoService::class)
class VideoServiceImpl : VideoService {

    /**
     * Built on first use from the shared WUP Retrofit; the !! throws if CommonService is not
     * registered.
     */
    private val api: VideoRetrofitApi by lazy {
        Axis.getService(CommonService::class.java)!!.getRetrofit(ServerApiType.WUP).create(VideoRetrofitApi::class.java)
    }

    /** URL of each file uploaded while this process runs, by path and size. */
    private val uploaded = ConcurrentHashMap<String, String>()

    private fun userId(): UserId? = Axis.getService(LoginService::class.java)?.userId

    /** A WUP answer as a Resource from the net: a negative code or no struct ends as the error. */
    private fun <T> Observable<WupResponse<T>>.asResource(): Observable<Resource<T>> = map<Resource<T>> {
        // Both failure kinds still emit an item. A negative code or a null struct becomes an error
        // Resource naming the code, and a thrown error is caught by onErrorReturn, so subscribers
        // read failures from Resource.throwable.
        if (it.code < 0 || it.data == null) Resource<T>(DataFrom.NET, null, Exception("server code ${it.code}"))
        else Resource<T>(DataFrom.NET, it.data, null)
    }.onErrorReturn { Resource<T>(DataFrom.NET, null, it) }

    /**
     * getVideoListByCategory reuses this with uid 0 and type 100 + categoryId, so category 5 asks
     * for type 105.
     */
    override fun getMomentList(uid: Long, type: Int, nextId: Long, isPage: Boolean): Observable<Resource<MomentListRsp>> =
        api.getMomentList(MomentListReq().also {
            it.tId = userId(); it.lUid = uid; it.iType = type; it.lNextId = nextId
        }).asResource()

    override fun getFavorMomentList(uid: Long, nextId: Long, isPage: Boolean): Observable<Resource<FavorMomentListRsp>> =
        api.getFavorMomentList(FavorMomentListReq().also { it.tId = userId(); it.lUid = uid; it.lNextId = nextId })
            .asResource()

    /**
     * Returned as the raw WupResponse, unlike the lists, so callers check the code themselves, as
     * StatusVideoServiceImpl does.
     */
    override fun getMomentDetail(momentId: Long): Observable<WupResponse<MomentDetailRsp>> =
        api.getMomentDetail(MomentDetailReq().also { it.tId = userId(); it.lMomId = momentId })

    /** A category's page is the popular list of that category: iType 100 + the category id. */
    override fun getVideoListByCategory(nextId: Long, categoryId: Int, isPage: Boolean): Observable<Resource<VideoCategoryList>> =
        getMomentList(0, 100 + categoryId, nextId, isPage).map { res ->
            Resource(res.dataFrom, res.data?.let { VideoCategoryList(categoryId, it.lNextId, null, null, it.vMomWrap) }, res.throwable)
        }

    override fun removeMoment(momentId: Long): Observable<WupResponse<RemoveMomentRsp>> =
        api.removeMoment(RemoveMomentReq().also { it.tId = userId(); it.lMomId = momentId })

    override fun postMoment(params: AlertDialogHelper, progress: (Float?) -> Unit): Observable<WupResult<PostMomentRsp>> {
        // Holds the latest fraction of each upload, video at 0 and cover at 1, and progress gets
        // their mean. With the video done and the cover at 40%, progress gets (1 + 0.4) / 2 = 0.7.
        val parts = FloatArray(2)
        val video = uploadIfLocal(params.videoPath).doOnNext { if (it.totalSize > 0) parts[0] = it.currentSize.toFloat() / it.totalSize }
        val cover = uploadIfLocal(params.coverPath).doOnNext { if (it.totalSize > 0) parts[1] = it.currentSize.toFloat() / it.totalSize }
        // concat starts the cover upload only after the video upload completes, and toList waits
        // for both. postMoment is sent once, after the last upload item, and an upload error ends
        // the chain before any post.
        return Observable.concat(video, cover)
            .doOnNext { if (it.totalSize > 0) progress(parts.sum() / 2) }
            .toList().toObservable()
            .flatMap { ups ->
                val urls = ups.filter { it.completed }.map { it.url }
                api.postMoment(PostMomentReq().also {
                    it.tId = userId(); it.iType = params.type
                    // Uses the last completed item for videoPath, or else the first completed URL,
                    // or else an empty string. A non-local path reaches here as its own URL
                    // through uploadIfLocal.
                    it.sVideoUrl = ups.lastOrNull { u -> u.completed && u.filePath == params.videoPath }?.url ?: urls.firstOrNull() ?: ""
                    // The cover has no fallback: with no completed item for coverPath, the cover
                    // URL is empty.
                    it.sCoverUrl = ups.lastOrNull { u -> u.completed && u.filePath == params.coverPath }?.url ?: ""
                    it.sMaterialId = params.materialId ?: ""; it.sMaterialType = params.materialType ?: ""
                })
            }
    }

    /** A local file is uploaded; a URL (or nothing) passes as already uploaded. */
    private fun uploadIfLocal(path: String?): Observable<UploadProgress> =
        if (path.isNullOrEmpty() || !File(path).isFile) Observable.just(UploadProgress(path, path ?: "", true, 1, 1))
        else uploadFileWithCache(path)

    override fun uploadFileWithCache(filePath: String): Observable<UploadProgress> {
        // Joins path and length, so a file rewritten at a new size is uploaded again. For example,
        // /a.mp4 of 1024 bytes keys as /a.mp4:1024.
        val key = filePath + ":" + File(filePath).length()
        // A cache hit emits one completed item with the stored URL and makes no upload.
        uploaded[key]?.let { return Observable.just(UploadProgress(filePath, it, true, 1, 1)) }
        val service = Axis.getService(FileUploadService::class.java)
            ?: return Observable.error(IllegalStateException("no upload service"))
        // A URL is stored only from a completed item with a non-empty URL, so failed or partial
        // uploads leave no entry.
        return service.uploadFileWithProgress(filePath)
            .subscribeOn(Schedulers.io())
            .doOnNext { if (it.completed && !it.url.isNullOrEmpty()) uploaded[key] = it.url!! }
    }

    override fun uploadVideoAndCover(videoPath: String, coverPath: String): Observable<android.util.Pair<Array<UploadProgress>, Float>> {
        // Keeps the latest item of each upload. Each emission carries a copy, so later updates
        // don't change an array a subscriber holds. The fraction is the mean of both, and an item
        // with no total counts as 0.
        val ups = arrayOf(UploadProgress(videoPath, null), UploadProgress(coverPath, null))
        return Observable.concat(uploadFileWithCache(videoPath).doOnNext { ups[0] = it }, uploadFileWithCache(coverPath).doOnNext { ups[1] = it })
            .map { android.util.Pair(ups.copyOf(), ups.sumOf { u -> if (u.totalSize > 0) u.currentSize.toDouble() / u.totalSize else 0.0 }.toFloat() / 2) }
    }

    /**
     * Both overloads hand straight to VideoPreviewActivity; this one also passes the view the
     * preview starts from.
     */
    override fun startVideoPreviewActivity(
        activity: Activity, view: View?, list: List<MomentWrap>, curId: Long, extId: Long,
        fromSource: String, enterFrom: String, nextId: Long
    ) = VideoPreviewActivity.startWithList(activity, view, list, curId, extId, fromSource, enterFrom, nextId)

    override fun startVideoPreviewActivity(
        activity: Activity, list: List<MomentWrap>, curId: Long, extId: Long,
        fromSource: String, enterFrom: String, nextId: Long
    ) = VideoPreviewActivity.startWithListNoView(activity, list, curId, extId, fromSource, enterFrom, nextId)
}
