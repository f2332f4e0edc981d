package com.ai.fly.base.service;

import androidx.annotation.Keep;

import io.reactivex.z;

@Keep
public interface ReportService {
    /**
     * sType and sContent are sent unchanged in a ReportEventReq.
     */
    z<Integer> reportEvent(String sType, String sContent);

   /**
     * 上报推送状态
     */
    z<Integer> reportPushStatus(long lMessageId, int iPlatform, w.m_2 typeProvider);

    /**
     * Share, play and download all go to the "mvui" video API. Only share attaches the logged-in
     * user id.
     */
    z<Integer> reportVideoShare(long lMomId, String sMaterialId,
                                String sMaterialType, String shareType);

    z<Integer> reportVideoPlay(int iDuration, long lMomId,String sMaterialId,
                               String sMaterialType);

    z<Integer> reportVideoDownload(long lMomId, String sMaterialId,
                                   String sMaterialType);
}
