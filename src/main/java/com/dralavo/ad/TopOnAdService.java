/*
 * Gathers every TopOn ad entry point behind one service. initTopon takes a config and a
 * test-environment flag. Getters return the splash, interstitial, reward and app-open services,
 * and the create methods return AdViewLifecycle loaders for banner and native layouts, whose
 * lifecycle the caller drives. Native ads can also be checked for availability and preloaded by
 * placement id.
 */
package com.dralavo.ad;

import androidx.annotation.Keep;

import modules.common.adapi.appopen.AppOpenAdService;
import modules.common.adapi.config.TopOnConfig;
import modules.common.adapi.fullscreen.FullScreenAdService;
import modules.common.adapi.view.AdViewLifecycle;
import modules.common.adapi.reward.RewardAdService;

import j.e0;

import q.e.a.c_2;
import q.e.a.d_2;

@e0
@Keep
public interface TopOnAdService {

    void initTopon(@c_2 TopOnConfig topOnConfig, boolean appEnvIsTest);

    @d_2
    FullScreenAdService splashAdService();

    @d_2
    FullScreenAdService interstitialAdService();

    @d_2
    RewardAdService rewardAdService();

    @d_2
    AppOpenAdService appOpenAdService();

    @c_2
    AdViewLifecycle createBannerAdLoader();

    @c_2
    AdViewLifecycle createFlowNativeUnifiedViewLoader();

    @c_2
    AdViewLifecycle createDialogNativeUnifiedAdLoader();


    @c_2
    AdViewLifecycle createVideoFlowNativeUnifiedAdLoader();

    @c_2
    AdViewLifecycle createNativeBannerUnifiedAdLoader();

    boolean isTopOnNativeAdsAvailable();

    void preLoadTopOnNative(@c_2 String placeId);

}
