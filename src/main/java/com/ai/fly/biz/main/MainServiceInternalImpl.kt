/*
 * Reports the app launch to the server. doLaunch fills a LaunchReq from CommonService and the SIM
 * operator, then sends it through a LaunchApi proxy created from CommonService's WUP Retrofit.
 */
package com.ai.fly.biz.main

import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.wup.VF.LaunchReq
import com.ai.fly.base.wup.VF.LaunchRsp
import com.dralavo.net.wup.converter.WupMethod
import com.dralavo.net.wup.converter.WupServant
import io.reactivex.Observable
import retrofit2.RetrofitService
import retrofit2.http.Body
import retrofit2.http.POST
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

/** The launch report through the WUP servant "vfui". */
@ServiceRegister(serviceInterface = MainServiceInternal::class)
class MainServiceInternalImpl : MainServiceInternal {

    @WupServant("vfui")
    @RetrofitService
    interface LaunchApi {
        @WupMethod("launch")
        @POST("/")
        fun launch(@Body req: LaunchReq): Observable<LaunchRsp>
    }

    override fun doLaunch(simOperator: String?): Observable<LaunchRsp> {
        // Without CommonService the call returns a failed Observable instead of throwing, so
        // subscribers receive the error.
        val commonService = Axis.getService(CommonService::class.java)
            ?: return Observable.error(IllegalStateException("no CommonService"))
        val req = LaunchReq()
        req.tId = commonService.getUserId()
        // A null operator becomes an empty string, so the request always carries a value.
        req.sSimOperator = simOperator ?: ""
        return commonService.getRetrofit(ServerApiType.WUP).create(LaunchApi::class.java).launch(req)
    }
}
