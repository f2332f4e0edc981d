package com.ai.fly.base.service;

import com.ai.fly.base.wup.VF.ReportVideoDownloadReq;
import com.ai.fly.base.wup.VF.ReportVideoPlayReq;
import com.ai.fly.base.wup.VF.ShareVideoReq;
import com.dralavo.net.wup.converter.b_2;

import io.reactivex.z;

import retrofit2.RetrofitInternalService;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Counterpart of ReportServiceImpl.VideoReportServiceApi, and its function names must match. Here
 * each method declares "mvui" itself, and no e_2 user id provider is attached, unlike the event
 * and push status interfaces.
 */
@RetrofitInternalService
public interface VideoReportServiceApi_Internal {

    /**
     * 上报视频分享接口
     */
    @b_2("reportShareVideo")
    @com.dralavo.net.wup.converter.i_2("mvui")
    @POST("/")
    io.reactivex.z<Integer> reportShareVideo(@Body ShareVideoReq req);

    /**
     * 上报视频播放接口
     */
    @b_2("reportVideoPlay")
    @com.dralavo.net.wup.converter.i_2("mvui")
    @POST("/")
    io.reactivex.z<Integer> reportVideoPlay(@Body ReportVideoPlayReq req);


    /**
     * 上报视频下载接口
     */
    @b_2("reportVideoDownload")
    @com.dralavo.net.wup.converter.i_2("mvui")
    @POST("/")
    io.reactivex.z<Integer> reportVideoDownload(@Body ReportVideoDownloadReq req);
}
