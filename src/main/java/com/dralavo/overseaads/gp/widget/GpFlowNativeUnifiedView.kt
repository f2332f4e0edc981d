/*
 * Shows a Google native ad in a frame that holds one UnifiedNativeAdView, which is inflated once
 * and then reused, and it reuses ads that AdCache holds before asking for a new one. loadAd first
 * makes sure the child view exists. It then shows a pending ad, or the cached ad when there is no
 * pending one, and sends an AdLoader request whose callbacks fill the same child view. The fields
 * adView, nativeAd and attached are shared by these callbacks. attached decides whether a freshly
 * loaded ad is also saved as pending, and nativeAd holds the shown ad so it can be destroyed when
 * a newer one arrives. The frame stays GONE until an ad is populated, and goes GONE again when
 * loading fails with nothing cached.
 */
package com.dralavo.overseaads.gp.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.dralavo.overseaads.R
import com.common.log.DebugLog
import com.common.log.ErrorLog
import com.common.ads.core.view.AdView2
import com.common.ads.core.cache.AdCache
import ads.GoogleAdListener

class GpFlowNativeUnifiedView : FrameLayout, AdView2 {

    /**
     * Captured at construction and used both to inflate the child layout and to build ad requests.
     */
    private val adContext: Context
    private var adView: UnifiedNativeAdView? = null
    /**
     * Set by populateAdView to the ad last bound to the view; it is destroyed only when a newer ad
     * is loaded.
     */
    private var nativeAd: UnifiedNativeAd? = null
    /**
     * Tracks window attachment; an ad that loads while the frame is detached is also kept in
     * AdCache as pending, so a later loadAd can show it without a new request.
     */
    private var attached: Boolean = false

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        adContext = context
    }

    constructor(context: Context, defStyleAttr: Int, defStyleRes: Int) : this(context, null, defStyleAttr, defStyleRes)

    /**
     * Only this path, and the one delegating to it, sets full-width, wrap-content layout params
     * and starts hidden; the three-argument constructor with attrs leaves both untouched.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : this(context, attrs, 0) {
        layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        visibility = View.GONE
    }

    override fun createView(
            context: Context,
            width: Int,
            height: Int
    ): View? {
        // No view is created here; the ad view is built inside loadAd instead.
        return null
    }

    private fun getUnifiedNativeAdView(): UnifiedNativeAdView? {
        if (adView == null) {
            // Inflated once without a root, so the layout's root params are not applied; later
            // calls return the same instance.
            adView = View.inflate(adContext, R.layout.ad_flow_native_unified, null) as UnifiedNativeAdView
        }
        return adView
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attached = false
    }

    override fun pause() {}

    override fun resume() {}

    /**
     * No-op; nativeAd is destroyed only when a replacement ad loads.
     */
    override fun destroy() {}

    /**
     * Does nothing unless the child view already exists, so it depends on an earlier loadAd having
     * built it.
     */
    fun showAd(adId: String) {
        AdCache.getCachedAd(adId)?.let { ad ->
            adView?.let { view ->
                visibility = View.VISIBLE
                populateAdView(ad, view)
            }
        }
    }

    override fun loadAd(adId: String) {
            if (adView == null) {
                rebuildAdView()
                // The freshly added child is still empty, so the frame stays hidden until an ad is
                // populated.
                visibility = View.GONE
            }
            // The fallback below runs only when there is no pending ad, because this block always
            // yields Unit rather than null.
            AdCache.getPendingAd(adId)?.let { ad ->
                // 存在一个 UnifiedNativeAdView 没有添加到 view 树时, reload ad 时可以直接展示
                if (adView != null) {
                    visibility = View.VISIBLE
                    DebugLog.log("pending ad show")
                    populateAdView(ad, adView!!)
                    // When AdCache reports that no reload is needed, the pending ad is enough and
                    // no network request is made.
                    if (!AdCache.needsReload(adId)) {
                        return@loadAd
                    }
                }
            } ?: kotlin.run {
                // 没有后备(将中)缓存时, 使用已有的缓存
                AdCache.getCachedAd(adId)?.let { ad ->
                    adView?.let { view ->
                        visibility = View.VISIBLE
                        populateAdView(ad, view)
                    }
                }
            }
            val builder = AdLoader.Builder(adContext, adId)
            builder.withAdListener(object : GoogleAdListener(adId) {
                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    DebugLog.log("flowNative onAdFailedToLoad $errorCode ${this@GpFlowNativeUnifiedView.hashCode()}")
                    // 加载失败时也检查下有没有完成哪部分的缓存展示, 有就直接用
                    if (AdCache.getCachedAd(adId) != null) {
                        showAd(adId)
                        return
                    }
                    // Records the failure with AdCache; the success path records the positive
                    // value of the same number.
                    AdCache.updateLoadState(adId, -925)
                    visibility = View.GONE
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    DebugLog.log("flowNative onAdLoaded${this@GpFlowNativeUnifiedView.hashCode()}")
                }
            })
            builder.forUnifiedNativeAd(object : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
                override fun onUnifiedNativeAdLoaded(newAd: UnifiedNativeAd) {
                    visibility = View.VISIBLE
                    // Destroys the ad shown before, since populateAdView below overwrites nativeAd
                    // with newAd.
                    nativeAd?.destroy()
                    AdCache.putCurrentAd(adId, newAd)
                    if (adView == null) {
                        rebuildAdView()
                    }
                    adView?.let {
                        DebugLog.log("flowNative populateUnifiedNativeAdView attachToWindow: $attached, ${this@GpFlowNativeUnifiedView.hashCode()}")
                        populateAdView(newAd, it)
                    }
                    // An ad in a detached view cannot be seen, so it is also parked as pending for
                    // the next loadAd.
                    if (adView == null || !attached) {
                        AdCache.putPendingAd(adId, newAd)
                    }
                    AdCache.updateLoadState(adId, 925)
                }
            })
            val nativeAdOptionsBuilder = NativeAdOptions.Builder()
            nativeAdOptionsBuilder.setMediaAspectRatio(2)
            builder.withNativeAdOptions(nativeAdOptionsBuilder.build())
            builder.build()
            val adLoader: AdLoader = builder.build()
            DebugLog.log("flowNative request ${hashCode()}")
            adLoader.loadAd(AdRequest.Builder().build())
    }

    private fun rebuildAdView() {
        // Clears every child first, so the frame holds exactly one ad view afterwards.
        removeAllViews()
        adView = getUnifiedNativeAdView()
        addView(adView)
    }

    /**
     * Binds each asset of ad into the given view and remembers ad in nativeAd; setNativeAd is
     * called last, after all asset views are registered.
     */
    private fun populateAdView(ad: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        adView?.let { view ->
            try {
                var adViewParent = adView.parent
                // A view held by some other ViewGroup is removed from it; a view whose parent is
                // this frame is left as is.
                if (adViewParent != null && adViewParent != this) {
                    if (adViewParent is ViewGroup) {

                        ErrorLog.warn("adView.parent this false ", javaClass.name)
                        adViewParent.removeView(adView)
                    }
                }

            } catch (e: Exception) {
                ErrorLog.error("GpNativeBannerUnifiedView populateUnifiedNativeAdView error ", e)
            }
        }

        nativeAd = ad

        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.mediaView = adView.findViewById(R.id.ad_media)

        (adView.headlineView as TextView).text = ad.headline
        adView.mediaView.setMediaContent(ad.mediaContent)

        if (ad.callToAction == null) {
            // INVISIBLE keeps the button's space in the layout, while a missing icon below uses
            // GONE and also hides its container.
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as TextView).text = ad.callToAction
        }

        val adContainerView = adView.findViewById<View>(R.id.adContainerView)

        if (ad.icon == null) {
            adView.iconView.visibility = View.GONE
            adContainerView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                    ad.icon.drawable)

            adView.iconView.visibility = View.VISIBLE
            adContainerView.visibility = View.VISIBLE
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        try {
            // Failures here are logged as warnings and do not change the frame's visibility.
            adView.setNativeAd(ad)
        } catch (ce: Exception) {
            ErrorLog.warn("adView.setNativeAd crash ", GpFlowNativeUnifiedView::class.java.name)
        }

    }

    companion object
}
