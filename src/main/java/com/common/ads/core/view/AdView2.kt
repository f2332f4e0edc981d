package com.common.ads.core.view

import android.content.Context
import android.view.View

/**
 * An AdMob native ad view that loads the ad of an ad unit id (loadAd).
 */
interface AdView2 {
    fun createView(context: Context, width: Int, height: Int): View?
    fun loadAd(adId: String)
    fun pause()
    fun resume()
    fun destroy()
}
