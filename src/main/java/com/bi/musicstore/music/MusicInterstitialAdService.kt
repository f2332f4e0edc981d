/*
 * Host-supplied interstitial ad hooks, reached through MSServices.interstitialAdService, which may
 * be null.
 */
package com.bi.musicstore.music

import android.app.Activity

interface MusicInterstitialAdService {
    fun hadInterAdLoaded(adUnitId: String): Boolean

    fun onAdLoad()

    fun onAdDestroy()

    fun onAdShow(activity: Activity?)
}
