/*
 * Declares the moment functions of the vfui servant for Retrofit. Every call posts its request
 * struct to the root path, and the WupServant and WupMethod annotations name the servant and the
 * function called.
 */
package com.ai.fly.video

import com.ai.fly.base.wup.VF.FavorMomentListReq
import com.ai.fly.base.wup.VF.FavorMomentListRsp
import com.ai.fly.base.wup.VF.MomentDetailReq
import com.ai.fly.base.wup.VF.MomentDetailRsp
import com.ai.fly.base.wup.VF.MomentListReq
import com.ai.fly.base.wup.VF.MomentListRsp
import com.ai.fly.base.wup.VF.MultiLangReq
import com.ai.fly.base.wup.VF.MultiLangRsp
import com.ai.fly.base.wup.VF.PostMomentReq
import com.ai.fly.base.wup.VF.PostMomentRsp
import com.ai.fly.base.wup.VF.RemoveMomentReq
import com.ai.fly.base.wup.VF.RemoveMomentRsp
import com.ai.fly.base.wup.VF.ReportMomentReq
import com.ai.fly.base.wup.VF.ReportMomentRsp
import com.dralavo.net.wup.converter.WupMethod
import com.dralavo.net.wup.converter.WupResponse
import com.dralavo.net.wup.converter.WupResult
import com.dralavo.net.wup.converter.WupServant
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/** The moment functions of the VF servant. */
interface VideoRetrofitApi {

    /**
     * VideoServiceImpl sends the user's id, the uid, the list type and the lNextId cursor; a
     * category list is type 100 plus its id.
     */
    @WupMethod("getMomentList")
    @WupServant("vfui")
    @POST("/")
    fun getMomentList(@Body req: MomentListReq): Observable<WupResponse<MomentListRsp>>

    @WupMethod("getFavorMomentList")
    @WupServant("vfui")
    @POST("/")
    fun getFavorMomentList(@Body req: FavorMomentListReq): Observable<WupResponse<FavorMomentListRsp>>

    /**
     * StatusVideoServiceImpl.download reads the moment's video URL from this answer.
     */
    @WupMethod("getMomentDetail")
    @WupServant("vfui")
    @POST("/")
    fun getMomentDetail(@Body req: MomentDetailReq): Observable<WupResponse<MomentDetailRsp>>

    /**
     * StatusVideoServiceImpl.delete turns a negative code in this answer into an error.
     */
    @WupMethod("removeMoment")
    @WupServant("vfui")
    @POST("/")
    fun removeMoment(@Body req: RemoveMomentReq): Observable<WupResponse<RemoveMomentRsp>>

    /**
     * Answers as WupResult rather than WupResponse; VideoServiceImpl sends it only after the video
     * and cover uploads have finished.
     */
    @WupMethod("postMoment")
    @WupServant("vfui")
    @POST("/")
    fun postMoment(@Body req: PostMomentReq): Observable<WupResult<PostMomentRsp>>

    @WupMethod("reportMoment")
    @WupServant("vfui")
    @POST("/")
    fun reportMoment(@Body req: ReportMomentReq): Observable<WupResponse<ReportMomentRsp>>

    @WupMethod("getMultiLangList")
    @WupServant("vfui")
    @POST("/")
    fun getMultiLangList(@Body req: MultiLangReq): Observable<WupResult<MultiLangRsp>>
}
