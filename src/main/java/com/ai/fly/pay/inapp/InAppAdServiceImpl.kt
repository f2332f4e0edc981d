/*
 * Registers an AppAdService implementation that hands interstitial-ad requests to shared ad
 * helpers; loading is skipped for a null type, and showing passes every argument straight through.
 */
package com.ai.fly.pay.inapp

import android.app.Activity
import ads.InterstitialAds
import com.ai.fly.pay.AppAdService
import com.ai.fly.utils.loadInterstitial
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = AppAdService::class)
class InAppAdServiceImpl : AppAdService {

    override fun loadInterstitialAd(activity: Activity, type: String?) {
        type?.let {
            // The activity is not passed on when loading; only the type and a null second argument
            // are.
            loadInterstitial(type, null)
        }
    }

    override fun showInterstitialAd(
        activity: Activity,
        type: String?,
        onlyInCacheForSameType: Boolean?
    ) {
        InterstitialAds.showInterstitial(activity, type, onlyInCacheForSameType)
    }

}
