/*
 * Declares the interstitial ad contract: a caller loads an interstitial for an activity and
 * placement id, then calls showInterstitialAd with the same arguments plus a nullable force flag.
 */
package com.ai.fly.pay;

import android.app.Activity;

import androidx.annotation.Keep;

import j.e0;

import q.e.a.c_2;
import q.e.a.d_2;

@e0
@Keep
public interface AdService {
    /**
     * 加载插屏广告位
     *
     * @param placedId 此广告位id
     */
    void loadInterstitialAd(@c_2 Activity activity, @d_2 String placedId);

    /**
     * 播放插屏广告
     */
    void showInterstitialAd(@c_2 Activity activity, @d_2 String placedId, @d_2 Boolean force);

    @e0
    final class DefaultImpls {}
}
