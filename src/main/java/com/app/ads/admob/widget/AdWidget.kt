package com.app.ads.admob.widget

import android.content.Context
import android.view.View

/**
 * An AdMob ad view that loads the ad of an ad unit id when asked (loadAdFor).
 */
interface AdWidget {
    fun createView(context: Context, width: Int, height: Int): View?
    fun loadAdFor(adId: String)
    fun pause()
    fun resume()
    fun destroy()
}
