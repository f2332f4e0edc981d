/*
 * Hosts a TopOn native ad inside a dialog. refreshView lazily creates an ATNativeAdView and adds
 * it as the only child. showNativeAd or showCachedAd then binds a NativeAd to that view with the
 * DialogRender. Binding destroys any different previous ad and hooks impression, click and close
 * callbacks for analytics and a tip view; it then renders the ad and prepares its click targets.
 * As an ATNativeNetworkListener it stores loaded ads in NativeAdCache and records a load state
 * there. The AdViewLifecycle methods forward pause, resume and destroy to the bound ad.
 */
package com.dralavo.overseaads.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.nativead.api.ATNative
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeDislikeListener
import com.anythink.nativead.api.ATNativeEventExListener
import com.anythink.nativead.api.ATNativeNetworkListener
import com.anythink.nativead.api.NativeAd

import common.ad.api.view.AdViewLifecycle
import common.ad.service.log.AdLogger
import common.ad.service.nativead.NativeAdCache
import common.ad.service.nativead.tip.TipViewFactory
import common.ad.service.render.DialogRender
import common.ad.service.report.event.AdAnalytics

/**
 * @description: ad view
 */
class TopOnDialogNativeUnifiedView : FrameLayout, AdViewLifecycle, ATNativeNetworkListener {
    private val TAG = "TopOnDialogNativeUnifiedView"
    private var adView: ATNativeAdView? = null
    private var atNative: ATNative? = null
    private var currentNativeAd: NativeAd? = null
    private var tipView: View? = null
    /**
     * Tracks window attachment. When it is false, onNativeAdLoaded also caches the ad under adId.
     */
    private var attachToWindow: Boolean = false
    /**
     * Media size in pixels; it stays -1 when no size is given.
     */
    private var mediaViewWidthPx: Int = -1
    private var mediaViewHeightPx: Int = -1
    private var adId: String = ""

    private val ctx: Context
    private var dialogRender: DialogRender? = null

    /**
     * With the defaults, the media width and height stay -1.
     */
    constructor(context: Context, mediaViewWidthPx: Int = -1, mediaViewHeightPx: Int = -1) : this(context, null, mediaViewWidthPx, mediaViewHeightPx)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        ctx = context
    }

    /**
     * Starts hidden, with full width and content height, until an ad is shown.
     */
    constructor(context: Context, attrs: AttributeSet?, mediaViewWidthPx: Int, mediaViewHeightPx: Int) : this(
        context,
        attrs,
        0
    ) {
        this.mediaViewWidthPx = mediaViewWidthPx
        this.mediaViewHeightPx = mediaViewHeightPx
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        visibility = View.GONE
        tipView?.visibility = (View.GONE)
    }

    /**
     * Creates the ad view and the tip view only once each. The tip view is added later, on the
     * first impression.
     */
    private fun getUnifiedNativeAdView(): ATNativeAdView? {
        if (adView == null) {
            adView = ATNativeAdView(context)
        }
        if (tipView == null) {
            tipView = TipViewFactory.create(context)
        }
        return adView
    }

    /**
     * Must run before showCachedAd, which does nothing while adView is null.
     */
    fun refreshView() {
        removeAllViews()

        adView = getUnifiedNativeAdView()
        updateLayout()

        addView(adView)
    }

    fun updateLayout() {
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        adView?.layoutParams = params
    }

    /**
     * Makes this view visible first. It goes GONE again only if rendering throws.
     */
    fun showNativeAd(currentNativeAd: NativeAd?, view: ATNativeAdView?) {
        visibility = View.VISIBLE
        tipView?.visibility = (View.VISIBLE)

        currentNativeAd?.apply {
            try {
                view?.apply {
                    val parent = this.parent
                    // A view still held by another parent is detached first, because a view can
                    // have only one parent. Failures are logged and binding continues.
                    if (null != parent && parent != this@TopOnDialogNativeUnifiedView && parent is ViewGroup) {
                        AdLogger.info(TAG, "adView.parent this false ${this@TopOnDialogNativeUnifiedView.javaClass.name}")
                        parent.removeView(this)
                    }
                }
            } catch (e: java.lang.Exception) {
                AdLogger.info(TAG, "showAd error $e")
            }
            // A different previous ad is destroyed before it is replaced; binding the same ad
            // again keeps it alive.
            if (this@TopOnDialogNativeUnifiedView.currentNativeAd != null) {
                if (this@TopOnDialogNativeUnifiedView.currentNativeAd !== this) {
                    this@TopOnDialogNativeUnifiedView.currentNativeAd!!.destory()
                }
            }
            this@TopOnDialogNativeUnifiedView.currentNativeAd = this
            currentNativeAd?.setNativeEventListener(object : ATNativeEventExListener {
                override fun onAdImpressed(view: ATNativeAdView, entity: ATAdInfo) {
                    // The parent check stops the tip view from being added twice when impressions
                    // repeat.
                    if (tipView?.parent == null) {
                        addView(tipView)
                    }
                    AdLogger.info(TAG, "onAdImpressed adId:$adId")
                    AdAnalytics.reportShow(adId)
                }

                override fun onAdClicked(view: ATNativeAdView, entity: ATAdInfo) {
                    AdLogger.info(TAG, "onAdClicked adId:$adId")
                    AdAnalytics.reportClick(adId)
                }

                override fun onAdVideoStart(nativeAdView: ATNativeAdView) {
                    AdLogger.info(TAG, "onAdVideoStart")
                }

                override fun onAdVideoEnd(nativeAdView: ATNativeAdView) {
                    AdLogger.info(TAG, "onAdVideoEnd")
                }

                override fun onAdVideoProgress(nativeAdView: ATNativeAdView, i: Int) {
                    AdLogger.info(TAG, "onAdVideoProgress progress:$i")
                }

                override fun onDeeplinkCallback(nativeAdView: ATNativeAdView, adInfo: ATAdInfo, isSuccess: Boolean) {

                }
            })
            currentNativeAd?.setDislikeCallbackListener(object : ATNativeDislikeListener {
                override fun onAdCloseButtonClick(atNativeAdView: ATNativeAdView, entity: ATAdInfo) {
                    AdLogger.info(TAG, "onAdClosed adId:$adId")
                    // Closing removes the ad view from its parent and empties it. This container's
                    // own visibility is left unchanged.
                    if (atNativeAdView.parent != null) {
                        ((atNativeAdView.parent) as ViewGroup).removeView(atNativeAdView)
                        atNativeAdView.removeAllViews()
                    }
                }
            })

            // A render failure is logged and hides this view; prepare then does not run.
            try {
                currentNativeAd?.renderAdView(view, this@TopOnDialogNativeUnifiedView.dialogRender)
            } catch (e: Exception) {
                AdLogger.info(TAG, "render error $e")
                this@TopOnDialogNativeUnifiedView.visibility = View.GONE
                tipView?.visibility = View.GONE
                return
            }
            // Registers the DialogRender's click views; when dialogRender is null, a null list is
            // passed.
            currentNativeAd?.prepare(view, this@TopOnDialogNativeUnifiedView.dialogRender?.getClickViewList(), null)
        }
    }

    /**
     * This view builds nothing here; its ad view comes from refreshView.
     */
    override fun createAdView(context: Context, width: Int, height: Int): View? {
        return null
    }

    /**
     * Shows an ad only when the cache holds one for adId and refreshView has already created
     * adView.
     */
    fun showCachedAd(adId: String?) {
        val cachedNativeAd = NativeAdCache.getCachedAd(adId)
        val adView = adView
        if (null != cachedNativeAd && adView != null) {
            showNativeAd(cachedNativeAd, adView)
        }
    }

    /**
     * Releases the bound ad before calling the AdViewLifecycle default.
     */
    override fun destroy() {
        currentNativeAd?.apply {
            if (currentNativeAd != null) {
                currentNativeAd?.destory()
            }
        }
        super.destroy()
    }

    override fun loadAd(adId: String) {
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachToWindow = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attachToWindow = false
    }

    override fun onNativeAdLoadFail(adError: AdError?) {
        // The failure is always reported. An ad already cached under adId still counts as usable,
        // so the view keeps its state; otherwise the load state becomes -925 and the view hides.
        AdAnalytics.reportLoadFail(adId, adError?.code, adError?.fullErrorInfo)
        if (NativeAdCache.getCachedAd(adId) != null) {
            return
        }

        NativeAdCache.setLoadState(adId, -925)
        visibility = View.GONE
        tipView?.visibility = View.GONE
    }

    override fun onNativeAdLoaded() {
        val nativeAd = atNative?.nativeAd
        // Every loaded ad is cached under its ad source id.
        nativeAd?.adInfo?.adsourceId?.let { adsourceId ->
            NativeAdCache.cacheBySource(adsourceId, nativeAd)
        }

        AdAnalytics.reportLoaded(adId)
        // Also cached under adId when there is no ad view or the view is off-window. showNativeAd
        // is still called either way.
        if ((adView == null || !attachToWindow) && null != nativeAd) {
            NativeAdCache.cacheAd(adId, nativeAd)
        }
        if (nativeAd != null) {
            // The load state is set to 925 only when an ad was actually returned.
            NativeAdCache.setLoadState(adId, 925)
        }
        showNativeAd(nativeAd, adView)
    }

    /**
     * Forwards resume to the bound ad, then calls the interface default; pause below follows the
     * same order.
     */
    override fun resume() {
        currentNativeAd?.apply {
            if (currentNativeAd != null) {
                currentNativeAd?.onResume()
            }
        }
        super.resume()
    }

    override fun pause() {
        currentNativeAd?.apply {
            if (currentNativeAd != null) {
                currentNativeAd?.onPause()
            }
        }
        super.pause()
    }
}
