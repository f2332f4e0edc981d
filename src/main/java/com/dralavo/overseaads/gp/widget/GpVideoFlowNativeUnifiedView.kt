/*
 * A frame layout that shows Google unified native ads for a given ad id by filling an inflated
 * layout with headline, body, call to action, icon and media. loadAd first builds the inner ad
 * view and shows any pending or cached ad from AdCache. It then starts a fresh AdLoader request,
 * and its callbacks populate the view, store the result in AdCache and report the outcome. The
 * attached flag, kept by the window attach and detach callbacks, decides whether a newly loaded ad
 * is also stored as pending. The container stays GONE until an ad is populated.
 */
package com.dralavo.overseaads.gp.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.dralavo.overseaads.R

import com.common.base.util.DeviceUtil
import com.common.log.DebugLog
import com.common.log.ErrorLog
import com.common.ads.core.view.AdView2
import com.common.ads.core.cache.AdCache
import ads.GoogleAdListener

/**
 * The primary constructor only builds the frame, and both secondary constructors delegate to it
 * with a zero style.
 */
class GpVideoFlowNativeUnifiedView(
    private val context: Context,
    attrs: AttributeSet?,
    defStyle: Int
) : FrameLayout(context, attrs, defStyle), AdView2 {

    private var adView: UnifiedNativeAdView? = null
    private var nativeAd: UnifiedNativeAd? = null
    /**
     * A width or height of -1, or any value of zero or less, tells updateLayoutParams to fall back
     * to its defaults for the media area.
     */
    private var width: Int = -1
    private var height: Int = -1
    private var attached: Boolean = false

    constructor(context: Context, width: Int, height: Int) : this(context, null, width, height)

    /**
     * The view spans its parent's width and wraps its height, and it stays hidden until loadAd or
     * a load callback populates an ad.
     */
    constructor(context: Context, attrs: AttributeSet?, width: Int, height: Int) : this(context, attrs, 0) {
        this.width = width
        this.height = height
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        visibility = View.GONE
    }

    /**
     * Returns null because loadAd builds the content inside this frame itself.
     */
    override fun createView(context: Context, width: Int, height: Int): View? {
        return null
    }

    override fun loadAd(adId: String) {
        // The inner view is inflated only on the first call, and later calls reuse it.
        if (adView == null) {
            setupAdView()
            visibility = View.GONE
        }
        // A pending ad takes priority, and the cached ad is used only when no pending ad exists.
        val cachedAd = AdCache.getPendingAd(adId)
        if (cachedAd != null && adView != null) {
            visibility = View.VISIBLE
            DebugLog.log("pending ad show")
            populateAdView(cachedAd, adView!!)
        } else {
            showCachedAd(adId)
        }

        // Each call issues a new network request, even when a pending or cached ad is already
        // shown.
        val adLoader = AdLoader.Builder(context, adId)
            .withAdListener(object : GoogleAdListener(adId) {
                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    // On failure the view falls back to the cached ad, or hides and reports -925
                    // when none exists.
                    if (AdCache.getCachedAd(adId) != null) showCachedAd(adId)
                    else {
                        AdCache.reportLoadResult(adId, -925)
                        visibility = View.GONE
                    }
                }
            }).forUnifiedNativeAd(object : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
                override fun onUnifiedNativeAdLoaded(newAd: UnifiedNativeAd) {
                    visibility = View.VISIBLE
                    // The previously shown ad is destroyed before the new one replaces it in the
                    // cache and the view.
                    nativeAd?.destroy()
                    AdCache.putCachedAd(adId, newAd)
                    if (adView == null) setupAdView()
                    adView?.let { adView ->
                        populateAdView(newAd, adView)
                    }
                    // When the view is missing or detached, the new ad is also stored as pending
                    // so a later loadAd can show it first.
                    if (adView == null || !attached) {
                        // keep the ad pending until the view exists and is attached
                        AdCache.putPendingAd(adId, newAd)
                    }
                    AdCache.reportLoadResult(adId, 925)
                }
            }).build()

        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * The layout is inflated with no root, so its layout params are set afterwards by
     * updateLayoutParams.
     */
    private fun getUnifiedNativeAdView(): UnifiedNativeAdView? {
        if (adView == null) {
            // 获取视图对象
            adView = inflate(context, R.layout.ad_video_flow_native_unified, null)
                as UnifiedNativeAdView
        }
        return adView
    }

    private fun setupAdView() {
        // Clearing the frame first keeps only one ad view as its child.
        removeAllViews()
        adView = getUnifiedNativeAdView()
        updateLayoutParams()
        addView(adView)
    }

    /**
     * For example, width 0 and height 0 give the media area WRAP_CONTENT by 300 pixels, while
     * width 720 and height 400 give it 720 by 400. The area sits below the body text with a 3dp
     * top margin.
     */
    fun updateLayoutParams() {
        adView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val mediaAreaFl = adView?.findViewById<FrameLayout>(R.id.mediaAreaFl)
        mediaAreaFl?.layoutParams = RelativeLayout.LayoutParams(
            if (width <= 0) RelativeLayout.LayoutParams.WRAP_CONTENT else width,
            if (height <= 0) 300 else height).apply {
            addRule(RelativeLayout.BELOW, R.id.ad_body)
            topMargin = (DeviceUtil.dpToPx(3f))
        }
    }

    /**
     * Does nothing when there is no inner view or no cached ad, and it never hides the view.
     */
    fun showCachedAd(adId: String) {
        val cachedAd = AdCache.getCachedAd(adId)
        adView?.let { adView ->
            if (cachedAd != null) {
                visibility = View.VISIBLE
                populateAdView(cachedAd, adView)
            }
        }
    }

    fun populateAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        try {
            // If the ad view belongs to another parent, it is removed from that parent, and any
            // failure is only logged.
            adView.parent?.let { parent ->
                if (parent == this) {
                } else {
                    if (parent is ViewGroup) {
                        ErrorLog.log("adView.parent this false ", this.javaClass.name)
                        parent.removeView(adView)
                    }
                }
            }
        } catch (e: Exception) {
            ErrorLog.logException("GpNativeBannerUnifiedView populateUnifiedNativeAdView error ", e)
        }
        this.nativeAd = nativeAd

        // The asset views are registered on the ad view before setNativeAd so the SDK can track
        // them.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.mediaView = adView.findViewById<MediaView>(R.id.ad_media)

        (adView.headlineView as TextView).text = nativeAd.headline
        adView.mediaView.mediaContent = nativeAd.mediaContent


        // Body and call to action use INVISIBLE so they keep their layout space. A missing icon
        // instead collapses both the icon and its container with GONE.
        if (nativeAd.body == null) {
            adView.bodyView.visibility = View.INVISIBLE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }

        if (nativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as TextView).text = nativeAd.callToAction
        }

        val adContainerView = adView.findViewById<View>(R.id.adContainerView)

        if (nativeAd.icon == null) {
            adView.iconView.visibility = View.GONE
            adContainerView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(nativeAd.icon.drawable)
            adView.iconView.visibility = View.VISIBLE
            adContainerView.visibility = View.VISIBLE
        }
        try {
            // Binding happens last, after every asset is filled, and an exception is logged
            // instead of propagated.
            adView.setNativeAd(nativeAd)
        } catch (e: Exception) {
            ErrorLog.log("adView.setNativeAd crash ", GpVideoFlowNativeUnifiedView::class.java.name)
        }
    }

    /**
     * Destroy, pause and resume do nothing, and nativeAd is released only when a newer ad loads.
     */
    override fun destroy() {
    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A freshly loaded ad reads this flag to decide whether to keep itself pending.
        attached = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attached = false
    }
}
