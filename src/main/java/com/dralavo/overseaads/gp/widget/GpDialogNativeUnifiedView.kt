/*
 * Shows one AdMob unified native ad in an inflated dialog layout, backed by AdCache. loadAdFor
 * first shows any pending or cached ad for the id, then always starts a fresh AdLoader request. A
 * successful load replaces the shown ad and is cached. It is also stored as pending when the view
 * is not attached, so a later loadAdFor can show it. The frame is hidden until an ad is populated,
 * and hidden again when a request fails with nothing cached.
 */
package com.dralavo.overseaads.gp.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import com.common.ads.core.cache.AdCache
import ads.GoogleAdListener
import com.app.ads.admob.widget.AdWidget
import com.common.base.util.DeviceUtil
import com.common.log.DebugLog
import com.common.log.ErrorLog
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.dralavo.overseaads.R

/** [AdWidget] 展示类 - 原生广告 - UnifiedNativeAdView */
class GpDialogNativeUnifiedView : FrameLayout, AdWidget {

    /**
     * Goes through the four-argument constructor, so the view starts GONE with match-parent width.
     * Non-positive sizes fall back to the defaults in updateLayoutParams.
     */
    constructor(context: Context, customWidth: Int = -1, customHeight: Int = -1) : this(context, null, customWidth, customHeight)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.context = context
        // Property initializers run before this body, so these values are not overwritten. The
        // four-argument constructor then replaces the sizes.
        customWidth = -1
        customHeight = -1
    }

    constructor(context: Context, attrs: AttributeSet?, customWidth: Int, customHeight: Int) : this(context, attrs, 0) {
        this.customWidth = customWidth
        this.customHeight = customHeight
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        visibility = View.GONE
    }

    private var nativeAd: UnifiedNativeAd? = null
    private var adView: UnifiedNativeAdView? = null
    private val context: Context
    /**
     * Decides whether a freshly loaded ad must also be kept as pending.
     */
    private var attached = false
    private var customWidth = 0
    private var customHeight = 0

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attached = false
    }

    /**
     * Inflates the layout once and reuses it. The cast requires the layout root to be a
     * UnifiedNativeAdView.
     */
    private val unifiedNativeAdView: UnifiedNativeAdView
        get() {
            if (adView == null) {
                adView = inflate(context, R.layout.ad_dialog_native_unified, null) as UnifiedNativeAdView
            }
            return adView as UnifiedNativeAdView
        }

    fun rebuildAdLayout() {
        removeAllViews()
        adView = unifiedNativeAdView
        updateLayoutParams()
        addView(adView)
    }

    fun updateLayoutParams() {
        val params = ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        adView?.layoutParams = params
        val mediaAreaFl = adView?.findViewById<FrameLayout>(R.id.mediaAreaFl)
        // Non-positive custom sizes fall back to a wrap-content width and a 300 px media height.
        // For example, customHeight -1 gives 300, and 480 gives 480.
        val width: Int = customWidth.run { if (this > 0) this else LayoutParams.WRAP_CONTENT }
        val height: Int = customHeight.run { if (this > 0) this else 300 }
        val layoutParams = LinearLayout.LayoutParams(width, height)
        layoutParams.topMargin = DeviceUtil.dip2px(3f)
        mediaAreaFl?.layoutParams = layoutParams
    }

    /**
     * Requests nothing; it only shows an ad already cached for this id. It does nothing if no ad
     * is cached or the layout is not built.
     */
    fun loadAd(adId: String?) {
        val nativeAd = AdCache.getCachedAd(adId)
        if (nativeAd != null && adView != null) {
            setVisibility(View.VISIBLE)
            populateAdView(nativeAd, adView!!)
        }
    }

    override fun loadAdFor(adId: String) {
        if (adView == null) {
            rebuildAdLayout()
            setVisibility(View.GONE)
        }
        // 如有缓存直接显示
        val nativeAd: UnifiedNativeAd? = AdCache.getPendingAd(adId)
        if (nativeAd != null && adView != null) {
            setVisibility(View.VISIBLE)
            DebugLog.info("pending ad show")
            populateAdView(nativeAd, adView!!)
        } else {
            loadAd(adId)
        }
        // Runs even when a pending or cached ad was just shown, so each call also fetches a fresh
        // ad.
        val builder = AdLoader.Builder(context, adId)
        builder.withAdListener(object : GoogleAdListener(adId) {
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                // On failure, shows the cached ad if one exists. Otherwise it reports the result
                // to AdCache and hides the view.
                if (AdCache.getCachedAd(adId) != null) {
                    loadAd(adId)
                } else {
                    AdCache.reportLoadResult(adId, -925)
                    setVisibility(View.GONE)
                }
            }
        })
        builder.forUnifiedNativeAd(object : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
            override fun onUnifiedNativeAdLoaded(nativeAd: UnifiedNativeAd) {
                setVisibility(View.VISIBLE)
                // Destroys the currently shown ad before the new one replaces it in the cache and
                // the view.
                this@GpDialogNativeUnifiedView.nativeAd?.destroy()
                AdCache.putCachedAd(adId, nativeAd)
                if (adView == null) rebuildAdLayout()
                adView?.let { populateAdView(nativeAd, it) }
                /* 广告没有添加到界面上 */
                if (adView == null || !attached) {
                    AdCache.putPendingAd(adId, nativeAd)
                }
                AdCache.reportLoadResult(adId, 925)
            }
        })
        val adLoader = builder.build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    fun populateAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        try {
            // A view can have only one parent, so the layout is detached from any other parent. It
            // is not re-added here, so it appears only if this view already holds it.
            adView.parent?.let { parent ->
                if (parent != this && parent is ViewGroup) {
                    ErrorLog.logWithTag("adView.parent this false ", javaClass.name)
                    parent.removeView(adView)
                }
            }
        } catch (e: Exception) {
            ErrorLog.logException("GpNativeBannerUnifiedView populateUnifiedNativeAdView error ", e)
        }
        this.nativeAd = nativeAd
        // The asset views are registered on the UnifiedNativeAdView before setNativeAd, which is
        // called last.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.mediaView = adView.findViewById(R.id.ad_media)
        (adView.headlineView as TextView).text = nativeAd.headline
        /* 素材资源 视频或图片 */
        adView.mediaView.setMediaContent(nativeAd.mediaContent)
        // A missing body, call to action, star rating or advertiser is set INVISIBLE and keeps its
        // space. A missing icon hides the icon and its container with GONE, so that row collapses.
        if (null == nativeAd.body) {
            adView.bodyView.visibility = View.INVISIBLE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }
        if (null == nativeAd.callToAction) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as TextView).text = nativeAd.callToAction
        }
        val adContainerView = adView.findViewById<View>(R.id.adContainerView)
        if (null == nativeAd.icon) {
            adView.iconView.visibility = View.GONE
            adContainerView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(nativeAd.icon.drawable)
            adView.iconView.visibility = View.VISIBLE
            adContainerView.visibility = View.VISIBLE
        }
        if (null == nativeAd.starRating) {
            adView.starRatingView.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating.toFloat()
            adView.starRatingView.visibility = View.VISIBLE
        }
        if (null == nativeAd.advertiser) {
            adView.advertiserView.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView.visibility = View.VISIBLE
        }

        // A failure here is logged and swallowed, leaving the texts and images filled in.
        try {
            adView.setNativeAd(nativeAd)
        } catch (e: Exception) {
            ErrorLog.logWithTag("adView.setNativeAd crash ", javaClass.name)
        }
    }

    override fun destroy() {
    }

    override fun pause() {}

    override fun resume() {}

    override fun createView(context: Context, width: Int, height: Int): View? {
        return null
    }

    companion object
}
