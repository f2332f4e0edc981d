/*
 * Puts a single banner ad into a host container for users who are not members, and replaces any
 * banner it placed before. adView and bannerAdLoader hold the current banner between calls.
 * createAdView builds and attaches both of them, pause and resume pass straight to the loader, and
 * destroy releases the loader and detaches the view.
 */
package com.bi.musicstorewrapper

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import ads.AdBannerView
import adservice.AdServiceFactory
import app.ads.AdIdConfig
import com.ai.fly.login.LoginService
import com.ai.fly.utils.DimensUtils
import com.bi.musicstore.music.IAdService
import tv.athena.core.axis.Axis

class BannerAdView : IAdService {

    /**
     * The banner view currently attached by this object, replaced on each createAdView and cleared
     * by destroy.
     */
    private var adView: View? = null
    private var bannerAdLoader: AdBannerView? = null

    override fun createAdView(activity: Activity, container: FrameLayout): View? {
        // Members get no banner; without a login service nobody is a member.
        val isMember = Axis.getService(LoginService::class.java)?.isMember() == true
        if (isMember) {
            return null
        }
        // With no ad id config, or an empty banner id, null is returned before any banner placed
        // earlier is touched.
        val musicSelectAdId = AdIdConfig.getAdmobIds()?.musicSelectAdId
        if (musicSelectAdId.isNullOrEmpty()) {
            return null
        }

        // Removing the previous banner first means repeated calls leave only one banner in the
        // container.
        adView?.run {
            container.removeView(adView)
        }

        bannerAdLoader?.destroy()
        bannerAdLoader = null
        // If no ad service exists, the loader and view both stay null, so nothing is attached and
        // null is returned.
        AdServiceFactory.getInstance().getAdService()?.run {
            bannerAdLoader = createBannerAdLoader()
            adView = bannerAdLoader!!.createAdView(activity, -1, -1, musicSelectAdId, null)
        }
        adView?.let { adView ->
            val height = DimensUtils.dp2px(activity, 60f)
            container.addView(adView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
        }
        bannerAdLoader?.loadAd()

        return adView
    }

    override fun destroy() {
        bannerAdLoader?.destroy()
        bannerAdLoader = null

        // Detaches from whatever parent the view has now, not necessarily the container it was
        // first added to.
        adView?.run {
            if (parent is ViewGroup) {
                (parent as ViewGroup).removeView(this)
            }
        }
        adView = null
    }

    override fun pause() {
        bannerAdLoader?.pause()
    }

    override fun resume() {
        bannerAdLoader?.resume()
    }

}
