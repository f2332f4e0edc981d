package com.ai.fly.video

import android.app.Activity
import android.view.View
import com.ai.fly.base.wup.VF.FavorMomentListRsp
import com.ai.fly.base.wup.VF.MomentDetailRsp
import com.ai.fly.base.wup.VF.MomentListRsp
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.base.wup.VF.PostMomentRsp
import com.ai.fly.base.wup.VF.RemoveMomentRsp
import com.dralavo.net.wup.converter.WupResponse
import com.dralavo.net.wup.converter.WupResult
import io.reactivex.Observable
import model.VideoCategoryList
import post.AlertDialogHelper
import resource.Resource
import upload.UploadProgress

/** The moments (videos) of the feed: lists, detail, removal, posting, and the preview screen. */
interface VideoService {

    /** A page of moments of a user (type 1 mine, 3 customized) or the popular ones (type 2), from the cursor nextId. */
    fun getMomentList(uid: Long, type: Int, nextId: Long, isPage: Boolean): Observable<Resource<MomentListRsp>>

    /** A page of the moments the user favoured, from the cursor nextId. */
    fun getFavorMomentList(uid: Long, nextId: Long, isPage: Boolean): Observable<Resource<FavorMomentListRsp>>

    fun getMomentDetail(momentId: Long): Observable<WupResponse<MomentDetailRsp>>

    /** A page of the moments of a video category, from the cursor nextId. */
    fun getVideoListByCategory(nextId: Long, categoryId: Int, isPage: Boolean): Observable<Resource<VideoCategoryList>>

    fun removeMoment(momentId: Long): Observable<WupResponse<RemoveMomentRsp>>

    /** Uploads the local files of the post, then posts it; progress gets the uploaded fraction. */
    fun postMoment(params: AlertDialogHelper, progress: (Float?) -> Unit): Observable<WupResult<PostMomentRsp>>

    /** Uploads one file (the same file once only while this process runs). */
    fun uploadFileWithCache(filePath: String): Observable<UploadProgress>

    /** Uploads a video, then its cover: the last progress of each, with the fraction of both done. */
    fun uploadVideoAndCover(videoPath: String, coverPath: String): Observable<android.util.Pair<Array<UploadProgress>, Float>>

    fun startVideoPreviewActivity(
        activity: Activity, view: View?, list: List<MomentWrap>, curId: Long, extId: Long,
        fromSource: String, enterFrom: String, nextId: Long
    )

    fun startVideoPreviewActivity(
        activity: Activity, list: List<MomentWrap>, curId: Long, extId: Long,
        fromSource: String, enterFrom: String, nextId: Long
    )
}
