package com.ai.fly.base.service;

import com.ai.fly.base.wup.ZCOMM.ReportEventReq;
import com.dralavo.net.wup.converter.b_2;
import com.dralavo.net.wup.converter.e_2;

import io.reactivex.z;

import retrofit2.RetrofitInternalService;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Mirrors ReportServiceImpl.ReportServerApi: same function name, user id provider and "commui"
 * servant. Change both together.
 */
@RetrofitInternalService
public interface ReportServerApi_Internal {

    /**
     * 上报通用事件接口
     */
    @b_2("reportEvent")
    @e_2(ReportServiceImpl.UserIdProvider.class)
    @com.dralavo.net.wup.converter.i_2("commui")
    @POST("/")
    z<Integer> reportEvent(@Body ReportEventReq req);

}
