// Stand-in for Google Mobile Ads' RewardedAd: load hands a placeholder ad to the callback; show puts it over
// the activity; its close button (the end of the "video") earns the reward, then dismisses.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    private RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        load(context, adUnitId, callback::onAdFailedToLoad, () -> callback.onAdLoaded(new RewardedAd(adUnitId)));
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        showOver(activity, () -> {
            if (listener != null) listener.onUserEarnedReward(new RewardItem());
        });
    }
}
