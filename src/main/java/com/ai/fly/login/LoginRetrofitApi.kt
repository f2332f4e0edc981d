/*
 * Declares the VF servant's login, logout, user info and material record calls as Retrofit
 * methods. Each one posts to the root path, with WupServant naming the servant vfui and WupMethod
 * naming the function, and each answer comes back wrapped in a WupResponse.
 */
package com.ai.fly.login

import com.ai.fly.base.wup.VF.LoginReq
import com.ai.fly.base.wup.VF.LoginRsp
import com.ai.fly.base.wup.VF.LogoutReq
import com.ai.fly.base.wup.VF.LogoutRsp
import com.ai.fly.base.wup.VF.MaterialRecordListReq
import com.ai.fly.base.wup.VF.MaterialRecordListRsp
import com.ai.fly.base.wup.VF.PostMaterialRecordReq
import com.ai.fly.base.wup.VF.PostMaterialRecordRsp
import com.ai.fly.base.wup.VF.UserInfoReq
import com.ai.fly.base.wup.VF.UserInfoRsp
import com.dralavo.net.wup.converter.WupMethod
import com.dralavo.net.wup.converter.WupResponse
import com.dralavo.net.wup.converter.WupServant
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/** The login functions of the VF servant. */
interface LoginRetrofitApi {

    /**
     * Every method posts to the same path, so the WupMethod value is what tells the calls apart.
     */
    @WupMethod("login")
    @WupServant("vfui")
    @POST("/")
    fun login(@Body req: LoginReq): Observable<WupResponse<LoginRsp>>

    @WupMethod("logout")
    @WupServant("vfui")
    @POST("/")
    fun logout(@Body req: LogoutReq): Observable<WupResponse<LogoutRsp>>

    @WupMethod("getUserInfo")
    @WupServant("vfui")
    @POST("/")
    fun getUserInfo(@Body req: UserInfoReq): Observable<WupResponse<UserInfoRsp>>

    /**
     * The request carries a cursor, lNextId, for paging through the records.
     */
    @WupMethod("getMaterialRecordList")
    @WupServant("vfui")
    @POST("/")
    fun getMaterialRecordList(@Body req: MaterialRecordListReq): Observable<WupResponse<MaterialRecordListRsp>>

    @WupMethod("postMaterialRecord")
    @WupServant("vfui")
    @POST("/")
    fun postMaterialRecord(@Body req: PostMaterialRecordReq): Observable<WupResponse<PostMaterialRecordRsp>>
}
