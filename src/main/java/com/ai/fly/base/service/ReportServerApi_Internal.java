/*
 * Declares the generic event call as a Retrofit POST to the root path with the request as the
 * body. The WUP method name, the commui servant and ReportServiceImpl's UserIdProvider are set on
 * the method itself.
 */
package com.ai.fly.base.service;

import com.ai.fly.base.wup.ZCOMM.ReportEventReq;
import com.dralavo.net.wup.converter.WupMethod;
import com.dralavo.net.wup.converter.WupUserId;

import io.reactivex.Observable;

import retrofit2.RetrofitInternalService;
import retrofit2.http.Body;
import retrofit2.http.POST;

@RetrofitInternalService
public interface ReportServerApi_Internal {

    /**
     * 上报通用事件接口
     */
    @WupMethod("reportEvent")
    @WupUserId(ReportServiceImpl.UserIdProvider.class)
    @com.dralavo.net.wup.converter.WupServant("commui")
    @POST("/")
    Observable<Integer> reportEvent(@Body ReportEventReq req);

}
