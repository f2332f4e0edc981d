/*
 * Shows a Google native banner ad in a frame that is as wide as the screen and 60dp high, and
 * hidden until an ad is bound. Each loadAd call inflates a new UnifiedNativeAdView and shows a
 * pending ad from AdCache, or the cached one if there is none. It then sends an AdLoader request.
 * Both the load and failure callbacks bind an ad into that same view and make it the frame's only
 * child. attached decides whether a loaded ad is also kept as pending, and AdCache owns the
 * current ad, destroying the previous one when a new one arrives.
 */
package com.dralavo.overseaads.gp.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.dralavo.overseaads.R
import com.common.base.util.DeviceUtil
import com.common.log.DebugLog
import com.common.log.ErrorLog
import com.common.ads.core.view.AdView2
import com.common.ads.core.cache.AdCache
import ads.GoogleAdListener

class GpNativeBannerUnifiedView : FrameLayout, AdView2 {
    private val adContext: Context
    private var adView: UnifiedNativeAdView? = null
    /**
     * Tracks window attachment; an ad that loads while the frame is detached is also stored as
     * pending, so the next loadAd can show it at once.
     */
    private var attached: Boolean = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        adContext = context
        // Fixed size: full screen width, and 60dp converted to pixels by DeviceUtil.
        layoutParams = ViewGroup.LayoutParams(DeviceUtil.getScreenWidth(), DeviceUtil.dp2px(60f))
        visibility = View.GONE
    }

    override fun createView(
            context: Context,
            width: Int,
            height: Int
    ): View? {
        // Returns null; the ad view is created in loadAd instead.
        return null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attached = false
    }

    override fun pause() {
    }

    override fun resume() {
    }

    /**
     * No-op; ad objects are destroyed through AdCache when a newer ad loads.
     */
    override fun destroy() {
    }

    override fun loadAd(adId: String) {
        // A fresh ad view is inflated on every call. It becomes a child of this frame once an ad
        // is populated into it.
        removeAllViews()
        adView = View.inflate(adContext, R.layout.ad_native_banner_unified, null) as UnifiedNativeAdView
        // The cached-ad fallback runs only when there is no pending ad, since this block yields
        // Unit rather than null. Whichever ad is shown, a new request is still sent afterwards.
        AdCache.getPendingAd(adId)?.let { ad ->
            adView?.let { view ->
                visibility = View.VISIBLE
                DebugLog.log("pending ad show")
                populateAdView(ad, view)
                addView(view)
            }

        } ?: kotlin.run {
            AdCache.getCachedAd(adId)?.let { ad ->
                adView?.let { view ->
                    visibility = View.VISIBLE
                    populateAdView(ad, view)
                    addView(view)
                }
            }
        }
        val builder = AdLoader.Builder(adContext, adId)
        builder.withAdListener(object : GoogleAdListener(adId) {
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                // On failure a cached ad is shown instead, and return skips recording the failure
                // state.
                AdCache.getCachedAd(adId)?.let { ad ->
                    adView?.let { view ->
                        populateAdView(ad, view)
                        // The view may already be a child of this frame from the pending or cached
                        // branch, so all children are removed first; this keeps addView from
                        // failing on a view that already has a parent.
                        removeAllViews()
                        addView(view)
                        visibility = View.VISIBLE
                        return
                    }

                }
                // Records the failure with AdCache; the success path records the positive value of
                // the same number.
                AdCache.updateLoadState(adId, -925)
                visibility = View.GONE
            }
        })
        builder.forUnifiedNativeAd(object : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
            override fun onUnifiedNativeAdLoaded(newAd: UnifiedNativeAd) {
                visibility = View.VISIBLE
                // Binds into the view inflated by the latest loadAd call, replacing whatever it
                // showed.
                adView?.let {
                    populateAdView(newAd, it)
                    removeAllViews()
                    addView(it)
                }
                if (adView == null || !attached) {
                    AdCache.putPendingAd(adId, newAd)
                }
                // The previous current ad is destroyed before newAd takes its place in AdCache.
                AdCache.getCurrentAd(adId)?.destroy()
                AdCache.putCurrentAd(adId, newAd)
                AdCache.updateLoadState(adId, 925)

            }
        })
        builder.build().apply {
            loadAd(AdRequest.Builder().build())
        }
    }

    /**
     * Binds each asset of ad into the given view and then registers ad with setNativeAd. It does
     * not add the view to this frame, so callers add it afterwards.
     */
    fun populateAdView(ad: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        try {
            var adViewParent = adView.parent
            // Removes the view from any other ViewGroup so callers can add it here; a view already
            // in this frame stays put.
            if (adViewParent != null && adViewParent != this) {
                if (adViewParent is ViewGroup) {

                    ErrorLog.warn("adView.parent this false ", javaClass.name)
                    adViewParent.removeView(adView)
                }
            }

        } catch (e: Exception) {
            ErrorLog.error("GpNativeBannerUnifiedView populateUnifiedNativeAdView error ", e)
        }

        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

        (adView.headlineView as TextView).text = ad.headline

        // Missing text assets and a missing rating use INVISIBLE, which keeps their space, while a
        // missing icon uses GONE.
        if (ad.callToAction == null) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as TextView).text = ad.callToAction
        }

        if (ad.icon == null) {
            adView.iconView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                    ad.icon.drawable)

            adView.iconView.visibility = View.VISIBLE
        }

        if (ad.starRating == null) {
            adView.starRatingView.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = ad.starRating!!
                    .toFloat()
            adView.starRatingView.visibility = View.VISIBLE
        }

        if (ad.advertiser == null) {
            adView.advertiserView.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = ad.advertiser
            adView.advertiserView.visibility = View.VISIBLE
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        try {
            // Failures here are logged as warnings and do not hide the banner.
            adView.setNativeAd(ad)
        } catch (ce: Exception) {
            ErrorLog.warn("adView.setNativeAd crash ", GpNativeBannerUnifiedView::class.java.name)
        }

    }

    companion object
}
