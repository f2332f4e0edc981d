// Stand-in for TopOn's rewarded video listener.
package com.anythink.rewardvideo.api;

import android.content.Context;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;

public interface ATRewardVideoExListener {
    void onRewardedVideoAdLoaded();
    void onRewardedVideoAdFailed(AdError adError);
    void onRewardedVideoAdPlayStart(ATAdInfo info);
    void onRewardedVideoAdPlayEnd(ATAdInfo info);
    void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo info);
    void onRewardedVideoAdClosed(ATAdInfo info);
    void onRewardedVideoAdPlayClicked(ATAdInfo info);
    void onReward(ATAdInfo info);
    void onRewardedVideoAdAgainPlayStart(ATAdInfo info);
    void onRewardedVideoAdAgainPlayEnd(ATAdInfo info);
    void onRewardedVideoAdAgainPlayFailed(AdError adError, ATAdInfo info);
    void onRewardedVideoAdAgainPlayClicked(ATAdInfo info);
    void onAgainReward(ATAdInfo info);
    void onDeeplinkCallback(ATAdInfo info, boolean isSuccess);
    void onDownloadConfirm(Context context, ATAdInfo info, ATNetworkConfirmInfo confirmInfo);
}
