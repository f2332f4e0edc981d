/*
 * Lets the host app place an ad view into a given container and pass along destroy, resume and
 * pause signals.
 */
package com.bi.musicstore.music

import android.app.Activity
import android.view.View
import android.widget.FrameLayout

/**
 * 广告 Service
 */
interface IAdService {
    /**
     * 创建一个广告view
     */
    fun createAdView(activity: Activity, container: FrameLayout): View?

    fun destroy()

    fun resume()

    fun pause()
}
