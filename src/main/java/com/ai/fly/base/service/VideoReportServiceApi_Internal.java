package com.ai.fly.base.service;

import com.ai.fly.base.wup.VF.ReportVideoDownloadReq;
import com.ai.fly.base.wup.VF.ReportVideoPlayReq;
import com.ai.fly.base.wup.VF.ShareVideoReq;
import com.dralavo.net.wup.converter.WupMethod;

import io.reactivex.Observable;

import retrofit2.RetrofitInternalService;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Counterpart of ReportServiceImpl.VideoReportServiceApi, and its function names must match. Here
 * each method declares "mvui" itself, and no WupUserId provider is attached, unlike the event
 * and push status interfaces.
 */
@RetrofitInternalService
public interface VideoReportServiceApi_Internal {

    /**
     * 上报视频分享接口
     */
    @WupMethod("reportShareVideo")
    @com.dralavo.net.wup.converter.WupServant("mvui")
    @POST("/")
    Observable<Integer> reportShareVideo(@Body ShareVideoReq req);

    /**
     * 上报视频播放接口
     */
    @WupMethod("reportVideoPlay")
    @com.dralavo.net.wup.converter.WupServant("mvui")
    @POST("/")
    Observable<Integer> reportVideoPlay(@Body ReportVideoPlayReq req);


    /**
     * 上报视频下载接口
     */
    @WupMethod("reportVideoDownload")
    @com.dralavo.net.wup.converter.WupServant("mvui")
    @POST("/")
    Observable<Integer> reportVideoDownload(@Body ReportVideoDownloadReq req);
}
