/*
 * Connects the music store's interstitial ad callbacks to the shared interstitial helpers, always
 * using the configured music interstitial id.
 */
package com.bi.musicstorewrapper

import android.app.Activity
import android.text.TextUtils
import app.ads.AdIdConfig
import com.ai.fly.utils.isInterstitialReady
import com.ai.fly.utils.loadInterstitial
import com.ai.fly.utils.requestInterstitial
import com.ai.fly.utils.showInterstitial
import com.bi.musicstore.music.MusicInterstitialAdService

class InterstitialAdService : MusicInterstitialAdService {

    /**
     * The adId argument is ignored; readiness is checked for the configured id, and false is
     * returned when that id is missing or empty.
     */
    override fun hadInterAdLoaded(adId: String): Boolean {
        val inter = AdIdConfig.getAdmobIds()?.musicInterAdId
        if (inter.isNullOrEmpty()) {
            return false
        }
        return isInterstitialReady(AdIdConfig.getAdmobIds()!!.musicInterAdId!!)
    }

    override fun onAdDestroy() {
        // Requires the ad id config to be present; an empty id skips the request.
        AdIdConfig.getAdmobIds()!!.musicInterAdId.apply {
            if (!TextUtils.isEmpty(this)) {
                requestInterstitial(this!!)
            }
        }
    }

    override fun onAdLoad() {
        // Loads with no extra listener; an empty configured id skips the load.
        AdIdConfig.getAdmobIds()!!.musicInterAdId.apply {
            if (!TextUtils.isEmpty(this)) {
                loadInterstitial(this, null)
            }
        }
    }

    override fun onAdShow(activity: Activity?) {
        // The activity is passed through as given, possibly null; an empty configured id skips
        // showing.
        AdIdConfig.getAdmobIds()!!.musicInterAdId.apply {
            if (!TextUtils.isEmpty(this)) {
                showInterstitial(activity, this!!)
            }
        }
    }
}
