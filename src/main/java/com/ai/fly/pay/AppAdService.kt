/*
 * Declares a kept interface for loading and showing interstitial ads for an activity and ad unit
 * id.
 */
package com.ai.fly.pay

import android.app.Activity

import androidx.annotation.Keep

@Keep
interface AppAdService {

    fun loadInterstitialAd(activity: Activity, adUnitId: String?)

    fun showInterstitialAd(activity: Activity, adUnitId: String?, loading: Boolean?)
}
