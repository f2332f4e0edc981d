package com.ai.fly.base.service;

import com.ai.fly.base.wup.VF.PushStatusReq;
import com.dralavo.net.wup.converter.b_2;
import com.dralavo.net.wup.converter.e_2;

import io.reactivex.z;

import retrofit2.RetrofitInternalService;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Mirrors ReportServiceImpl.ReportPushStatusApi: same function name, user id provider and "mvui"
 * servant. Change both together.
 */
@RetrofitInternalService
public interface ReportPushStatusApi_Internal {

    /**
     * 上报推送状态
     */
    @b_2("reportPushStatus")
    @e_2(ReportServiceImpl.UserIdProvider.class)
    @com.dralavo.net.wup.converter.i_2("mvui")
    @POST("/")
    z<Integer> reportPushStatus(@Body PushStatusReq req);
}
