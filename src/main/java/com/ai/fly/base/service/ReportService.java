/*
 * Describes the reporting operations: a generic event, push status, and video share, play and
 * download. Each operation returns an Observable of the server's integer reply.
 */
package com.ai.fly.base.service;

import androidx.annotation.Keep;

import io.reactivex.Observable;

import lib.app.core.feature.push.report.PushReportType;

@Keep
public interface ReportService {
    /**
     * The type and content strings are placed unchanged into the event request.
     */
    Observable<Integer> reportEvent(String sType, String sContent);

   /**
     * 上报推送状态
     */
    Observable<Integer> reportPushStatus(long lMessageId, int iPlatform, PushReportType typeProvider);

    Observable<Integer> reportVideoShare(long lMomId, String sMaterialId,
                                String sMaterialType, String shareType);

    Observable<Integer> reportVideoPlay(int iDuration, long lMomId,String sMaterialId,
                               String sMaterialType);

    Observable<Integer> reportVideoDownload(long lMomId, String sMaterialId,
                                   String sMaterialType);
}
