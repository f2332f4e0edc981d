/*
 * Hosts an AnyThink native ad inside a FrameLayout: it receives load results as an
 * ATNativeNetworkListener, records them in NativeAdCache and AdAnalytics, and renders the ad into
 * an ATNativeAdView child. initAdView creates that child and adds it to the container. Then
 * onNativeAdLoaded or showCachedAd calls showAd, which detaches the child from any other parent,
 * swaps in the new NativeAd, attaches the event and dislike listeners, renders with dialogRender,
 * and then prepares the ad. The container starts GONE and is made visible in showAd. pause, resume
 * and destroy forward to the current ad and to AdViewLifecycle.
 */
package com.dralavo.overseaads.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.FrameLayout
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.nativead.api.ATNative
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeDislikeListener
import com.anythink.nativead.api.ATNativeEventExListener
import com.anythink.nativead.api.ATNativeNetworkListener
import com.anythink.nativead.api.NativeAd
import core.ads.base.view.AdViewLifecycle
import core.ads.sdk.log.AdLogger
import core.ads.sdk.render.DialogRender
import core.ads.sdk.stat.report.AdAnalytics
import core.ads.sdk.cache.NativeAdCache
import core.ads.sdk.cache.tip.TipViewFactory

class TopOnVideoFlowNativeUnifiedView : FrameLayout, AdViewLifecycle, ATNativeNetworkListener {
    /**
     * The ad now bound to this view; showAd destroys the previous one when a different ad arrives,
     * and the lifecycle methods act on whatever is held here.
     */
    private var currentNativeAd: NativeAd? = null
    private lateinit var TAG: String
    private var ctx: Context
    /**
     * Created lazily by unifiedNativeAdView; callers in this class pass this field to showAd as
     * the render target.
     */
    private var adView: ATNativeAdView? = null
    /**
     * Created together with adView and added to the container on the first impression, if it has
     * no parent yet.
     */
    private var tipView: View? = null
    /**
     * Read in onNativeAdLoaded to fetch the loaded ad; while it is null, the loaded ad is treated
     * as null.
     */
    private var atNative: ATNative? = null

    /**
     * 视频宽度高度
     */
    private var mediaViewWidthPx = -1

    private var mediaViewHeightPx = -1

    /**
     * Key under which load, impression and click analytics and the NativeAdCache entries are
     * recorded.
     */
    private var adId = ""
    /**
     * Updated by the attach and detach callbacks; onNativeAdLoaded caches the ad when this is
     * false.
     */
    private var attachToWindow = false

    /**
     * Passed to renderAdView, and its click views are handed to prepare.
     */
    private var dialogRender: DialogRender? = null


    /**
     * mediaViewWidthPx，mediaViewHeightPx 不会对ViewGroup起作用
     */
    constructor(
        context: Context,
        mediaViewWidthPx: Int = ViewGroup.LayoutParams.MATCH_PARENT,
        mediaViewHeightPx: Int = ViewGroup.LayoutParams.MATCH_PARENT
    ) : this(context, null, mediaViewWidthPx, mediaViewHeightPx)

    /**
     * Base constructor; it sets TAG and ctx, and the other constructors reach it by delegation.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        TAG = "TopOnDialogNativeUnifiedView"
        ctx = context
    }

    /**
     * Makes the container match parent width and wrap height, and hides it so nothing shows before
     * an ad is rendered.
     */
    constructor(
        context: Context, attrs: AttributeSet?,
        mediaViewWidthPx: Int, mediaViewHeightPx: Int
    ) : this(context, attrs, 0) {
        this.mediaViewWidthPx = mediaViewWidthPx
        this.mediaViewHeightPx = mediaViewHeightPx
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        visibility = View.GONE
        tipView?.visibility = View.GONE
    }


    /**
     * Builds adView and tipView on first access only; later reads return the same adView instance.
     */
    private val unifiedNativeAdView: ATNativeAdView?
        get() {
            if (adView == null) {
                adView = ATNativeAdView(context)
            }
            if (tipView == null) {
                tipView = TipViewFactory.getTipView(context)
            }
            return adView
        }


    /**
     * Clearing the container first means a repeated call does not stack several ad views.
     */
    fun initAdView() {
        removeAllViews()
        adView = unifiedNativeAdView
        applyAdViewLayoutParams()
        /* 把广告View添加到容器里 */
        addView(adView)
    }

    /**
     * Only the child's params are set here; the container's own params come from the constructor.
     */
    fun applyAdViewLayoutParams() {
        val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        if (null != adView) {
            adView?.layoutParams = layoutParams
        }
    }

    fun showAd(
        unifiedNativeAd: NativeAd?,
        adView: ATNativeAdView?
    ) {
        // Visibility is set before the null check, so a null ad still leaves the container shown.
        visibility = View.VISIBLE
        tipView?.visibility = View.VISIBLE
        if (unifiedNativeAd == null) {
            return
        }
        try {
            // Android allows a view only one parent, so adView is pulled out of any other
            // ViewGroup before reuse; exceptions here are only logged and rendering continues.
            val parent: ViewParent? = adView?.parent
            if (null != parent) {
                if (parent != this && parent is ViewGroup) {
                    AdLogger.log(TAG, "adView.parent this false, " + this.javaClass.name)
                    parent.removeView(adView)
                }
            }
        } catch (e: java.lang.Exception) {
            AdLogger.log(TAG, "VideoFlowNativeUnifiedView showAd error:$e")
        }
        // Identity comparison: showing the same ad again keeps it alive, while a different ad
        // destroys the old one, so at most one ad is held.
        if (null != currentNativeAd && currentNativeAd !== unifiedNativeAd) {
            currentNativeAd?.let { currentNativeAd!!.destory() }
        }
        currentNativeAd = unifiedNativeAd
        unifiedNativeAd.setNativeEventListener(object : ATNativeEventExListener {
            override fun onAdImpressed(view: ATNativeAdView, entity: ATAdInfo) {
                // The parent check stops tipView from being added twice when impressions repeat,
                // which addView would reject.
                if (tipView?.parent == null) {
                    addView(tipView)
                }
                AdLogger.log(TAG, "onAdImpressed " + "adId:" + entity.adsourceId)
                AdAnalytics.reportImpression(adId)
            }

            override fun onAdClicked(view: ATNativeAdView, entity: ATAdInfo) {
                AdLogger.log(TAG, "onAdClicked " + "adId:" + entity.adsourceId)
                AdAnalytics.reportClick(adId)
            }

            override fun onDeeplinkCallback(
                view: ATNativeAdView,
                adInfo: ATAdInfo,
                isSuccess: Boolean
            ) {
            }


            override fun onAdVideoStart(view: ATNativeAdView) {
                AdLogger.log(TAG, "onAdVideoStart")
            }

            override fun onAdVideoEnd(view: ATNativeAdView) {
                AdLogger.log(TAG, "onAdVideoEnd")
            }

            override fun onAdVideoProgress(view: ATNativeAdView, progress: Int) {
                AdLogger.log(
                    TAG,
                    "onAdVideoProgress progress:$progress"
                )
            }
        })
        if (currentNativeAd != null) {
            currentNativeAd!!.setDislikeCallbackListener(object : ATNativeDislikeListener {
                override fun onAdCloseButtonClick(view: ATNativeAdView, entity: ATAdInfo) {
                    AdLogger.log(TAG, "onAdClosed " + "adId:" + entity.adsourceId)
                    // Closing detaches only the ad view and clears its children; the container and
                    // currentNativeAd are left as they are.
                    if (view.parent != null) {
                        val parent = view.parent
                        (parent as ViewGroup).removeView(view)
                        view.removeAllViews()
                    }
                }

            })
        }
        // If rendering throws, the container and tip view are hidden and the method returns before
        // prepare.
        try {
            if (null != currentNativeAd) {
                currentNativeAd!!.renderAdView(adView, dialogRender)
            }
        } catch (e: Exception) {
            AdLogger.log(TAG, "VideoFlowNativeUnifiedView renderAdView error:$e")
            visibility = View.GONE
            tipView?.visibility = View.GONE
            return
        }
        // prepare runs only after renderAdView succeeded. It binds the click views from
        // dialogRender.
        adView?.visibility = View.VISIBLE
        if (null != currentNativeAd) {
            currentNativeAd!!.prepare(adView, dialogRender?.getClickViews(), null)
        }
    }


    override fun createAdView(context: Context, width: Int, height: Int): View? {
        return null
    }

    /**
     * Does nothing unless both a cached ad and adView exist, so initAdView must have run first.
     */
    fun showCachedAd(adKey: String) {
        val ad = NativeAdCache.getAd(adKey)
        val adView = this.adView
        if (ad != null && adView != null) {
            showAd(ad, adView)
        }
    }

    override fun loadAd(unitId: String) {
    }

    /**
     * Destroys the held ad, if any, and then always notifies AdViewLifecycle.
     */
    override fun destroy() {
        if (null != currentNativeAd) {
            currentNativeAd?.let { currentNativeAd!!.destory() }
        }
        AdViewLifecycle.onDestroyed(this)
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachToWindow = true
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attachToWindow = false
    }

    /**
     * Example: the ad loads while the view is detached, so attachToWindow is false. The ad is
     * stored under adId for showCachedAd and is still passed to showAd. It is also registered by
     * its adsourceId when that id is present.
     */
    override fun onNativeAdLoaded() {
        val nativeAd: NativeAd? = atNative?.nativeAd
        nativeAd?.adInfo?.adsourceId?.let {
            NativeAdCache.putSourceAd(
                it, nativeAd
            )
        }
        AdAnalytics.reportLoaded(adId)
        if ((null == adView || !attachToWindow) && nativeAd != null) {
            NativeAdCache.putAd(adId, nativeAd)
        }

        if (nativeAd != null) {
            // Records load state 925 only when an ad was actually returned.
            NativeAdCache.setLoadState(adId, 925)
        }

        showAd(
            nativeAd,
            adView
        )
    }

    /**
     * The failure is always reported, but an ad already cached under adId keeps the view as it is;
     * otherwise state -925 is stored and the view is hidden.
     */
    override fun onNativeAdLoadFail(adError: AdError?) {
        AdAnalytics.reportLoadFail(adId, adError?.code, adError?.fullErrorInfo)
        if (null != NativeAdCache.getAd(adId)) {
            return
        }
        NativeAdCache.setLoadState(adId, -925)
        visibility = View.GONE
        tipView?.visibility = View.GONE
    }

    /**
     * Pauses the held ad, if any, and then always notifies AdViewLifecycle.
     */
    override fun pause() {
        if (null != currentNativeAd) {
            currentNativeAd?.let {
                currentNativeAd!!.onPause()
            }
        }
        AdViewLifecycle.onPaused(this)
    }

    /**
     * Resumes the held ad, if any, and then always notifies AdViewLifecycle.
     */
    override fun resume() {
        if (null != currentNativeAd) {
            currentNativeAd?.let {
                currentNativeAd!!.onResume()
            }
        }
        AdViewLifecycle.onResumed(this)
    }

}
