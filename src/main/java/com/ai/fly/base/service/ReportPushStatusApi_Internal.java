/*
 * Declares the push status call as a Retrofit POST to the root path with the request as the body.
 * The WUP method name, the mvui servant and ReportServiceImpl's UserIdProvider are set on the
 * method itself.
 */
package com.ai.fly.base.service;

import com.ai.fly.base.wup.VF.PushStatusReq;
import com.dralavo.net.wup.converter.WupMethod;
import com.dralavo.net.wup.converter.WupUserId;

import io.reactivex.Observable;

import retrofit2.RetrofitInternalService;
import retrofit2.http.Body;
import retrofit2.http.POST;

@RetrofitInternalService
public interface ReportPushStatusApi_Internal {

    /**
     * 上报推送状态
     */
    @WupMethod("reportPushStatus")
    @WupUserId(ReportServiceImpl.UserIdProvider.class)
    @com.dralavo.net.wup.converter.WupServant("mvui")
    @POST("/")
    Observable<Integer> reportPushStatus(@Body PushStatusReq req);
}
