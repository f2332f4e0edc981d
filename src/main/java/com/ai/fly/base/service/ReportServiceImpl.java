/*
 * Implements ReportService by filling request objects and sending them through three Retrofit
 * interfaces built once in the constructor. Generic events and push status go through the
 * WUP_REPORT client and get a user id from UserIdProvider. Share, play and download reports go
 * through the WUP client, which has no provider. Each method returns the Observable from the API
 * call as it is, and the ServiceRegister annotation registers the class under ReportService.
 */
package com.ai.fly.base.service;

import com.ai.fly.base.repository.ServerApiType;
import com.ai.fly.base.wup.VF.PushStatusReq;
import com.ai.fly.base.wup.VF.ReportVideoDownloadReq;
import com.ai.fly.base.wup.VF.ReportVideoPlayReq;
import com.ai.fly.base.wup.VF.ShareVideoReq;
import com.ai.fly.base.wup.VF.UserId;
import com.ai.fly.base.wup.ZCOMM.ReportEventReq;
import com.ai.fly.login.LoginService;
import com.dralavo.net.wup.converter.WupMethod;
import com.dralavo.net.wup.converter.WupUserId;

import io.reactivex.Observable;

import lib.app.core.feature.push.report.PushReportType;

import retrofit2.RetrofitService;

import tv.athena.annotation.ServiceRegister;
import tv.athena.core.axis.Axis;

@ServiceRegister(serviceInterface = ReportService.class)
public class ReportServiceImpl extends com.ai.fly.base.repository.BaseRepository implements ReportService {

    /**
     * Client for video reports on the WUP server; the two clients below use WUP_REPORT.
     */
    public VideoReportServiceApi videoReportApi;
    public ReportServerApi reportServerApi;
    public ReportPushStatusApi reportPushStatusApi;
    public LoginService loginService;


    /**
     * Builds all three API clients up front from the base repository's Retrofit for each server
     * type; loginService is null if Axis has no LoginService at this point.
     */
    public ReportServiceImpl() {
        videoReportApi = getRetrofit(ServerApiType.WUP).create(VideoReportServiceApi.class);
        reportServerApi = getRetrofit(ServerApiType.WUP_REPORT).create(ReportServerApi.class);
        reportPushStatusApi = getRetrofit(ServerApiType.WUP_REPORT).create(ReportPushStatusApi.class);
        loginService = Axis.Companion.getService(LoginService.class);
    }

    @Override
    public Observable<Integer> reportEvent(String sType, String sContent) {

        // Only type and content are set here; the user id comes from the UserIdProvider declared
        // on ReportServerApi.
        ReportEventReq reportReq = new ReportEventReq();
        reportReq.sType = sType;
        reportReq.sContent = sContent;
        return reportServerApi.reportEvent(reportReq);
    }

    /**
     * 上报推送状态
     */
    @Override
    public Observable<Integer> reportPushStatus(long lMessageId, int iPlatform, PushReportType typeProvider) {
        PushStatusReq report = new PushStatusReq();
        // Looked up on every call; if CommonService is missing, tId keeps the request object's
        // default value.
        CommonService commonService = Axis.Companion.getService(CommonService.class);
        if (commonService != null) {
            report.tId = commonService.getUserId();
        }
        // typeProvider must be non-null because its value is read directly.
        report.eType = typeProvider.getValue();
        report.iPlatform = iPlatform;
        report.lMessageId = lMessageId;
        return reportPushStatusApi.reportPushStatus(report);
    }

    /**
     * 视频分享
     */
    @Override
    public Observable<Integer> reportVideoShare(long lMomId, String sMaterialId, String sMaterialType, String shareType) {
        // Requires LoginService to be registered, because the lookup result is dereferenced
        // without a check. The user id is set here because VideoReportServiceApi adds none.
        UserId userId = Axis.Companion.getService(LoginService.class).getUserId();
        ShareVideoReq reportReq = new ShareVideoReq();
        reportReq.lMomId = lMomId;
        reportReq.sMaterialId = sMaterialId;
        reportReq.sMaterialType = sMaterialType;
        // The share type is sent in the request's channel field.
        reportReq.sChannel = shareType;
        reportReq.tId = userId;
        return videoReportApi.reportShareVideo(reportReq);
    }

    /**
     * 上报视频播放信息
     */
    @Override
    public Observable<Integer> reportVideoPlay(int iDuration, long lMomId, String sMaterialId, String sMaterialType) {
        // No user id is set on play or download requests, and VideoReportServiceApi has no WupUserId
        // provider to add one.
        ReportVideoPlayReq reportReq = new ReportVideoPlayReq();
        reportReq.lMomId = lMomId;
        reportReq.iDuration = iDuration;
        reportReq.sMaterialId = sMaterialId;
        reportReq.sMaterialType = sMaterialType;
        return videoReportApi.reportVideoPlay(reportReq);
    }

    /**
     * 上报视频下载信息
     */
    @Override
    public Observable<Integer> reportVideoDownload(long lMomId, String sMaterialId, String sMaterialType) {
        // Built the same way as the play request, without a duration.
        ReportVideoDownloadReq reportReq = new ReportVideoDownloadReq();
        reportReq.lMomId = lMomId;
        reportReq.sMaterialId = sMaterialId;
        reportReq.sMaterialType = sMaterialType;
        return videoReportApi.reportVideoDownload(reportReq);
    }

    /**
     * Supplies the ZCOMM.UserId for APIs annotated with WupUserId (ReportServerApi and
     * ReportPushStatusApi). A new object is built on every call.
     */
    public static class UserIdProvider extends com.ai.fly.base.repository.BaseUserIdProvider<com.ai.fly.base.wup.ZCOMM.UserId> {
        @Override
        public com.ai.fly.base.wup.ZCOMM.UserId provideUserId() {
            LoginService loginService = Axis.Companion.getService(LoginService.class);
            CommonService commonService = Axis.Companion.getService(CommonService.class);

            com.ai.fly.base.wup.ZCOMM.UserId userId = new com.ai.fly.base.wup.ZCOMM.UserId();
            // The app id 12 is set even when the services are missing.
            userId.iAppId = 12;
            // Both services must be present; otherwise uid, guid, version and country stay at the
            // request object's defaults.
            if (loginService != null && commonService != null) {
                userId.lUid = loginService.getUid();
                userId.sGuid = commonService.getGuid();
                // The version field carries the UA string from CommonService, not getVersion.
                userId.sVersion = commonService.getUA();
                userId.sCountry = commonService.getCountry();
            }
            return userId;
        }
    }


    /**
     * Calls go to the commui servant, while the other two interfaces use mvui.
     */
    @WupUserId(UserIdProvider.class)
    @RetrofitService
    @com.dralavo.net.wup.converter.WupServant("commui")
    public interface ReportServerApi {
        /**
         * 上报通用事件接口
         */
        @WupMethod("reportEvent")
        Observable<Integer> reportEvent(ReportEventReq req);
    }


    /**
     * Uses the same mvui servant as VideoReportServiceApi but, unlike it, gets the provider's user
     * id.
     */
    @RetrofitService
    @WupUserId(UserIdProvider.class)
    @com.dralavo.net.wup.converter.WupServant("mvui")
    public interface ReportPushStatusApi {

        /**
         * 上报推送状态
         */
        @WupMethod("reportPushStatus")
        Observable<Integer> reportPushStatus(PushStatusReq req);
    }


    /**
     * Has no WupUserId annotation, so these requests carry no provider-supplied user id.
     */
    @com.dralavo.net.wup.converter.WupServant("mvui")
    @RetrofitService
    public interface VideoReportServiceApi {

        /**
         * 上报视频分享接口
         */
        @WupMethod("reportShareVideo")
        Observable<Integer> reportShareVideo(ShareVideoReq req);

        /**
         * 上报视频播放接口
         */
        @WupMethod("reportVideoPlay")
        Observable<Integer> reportVideoPlay(ReportVideoPlayReq req);


        /**
         * 上报视频下载接口
         */
        @WupMethod("reportVideoDownload")
        Observable<Integer> reportVideoDownload(ReportVideoDownloadReq req);
    }
}
