/*
 * Wraps a Facebook Audience Network banner of size BANNER_HEIGHT_50 in a FrameLayout behind the
 * AdBannerView interface. The constructor adds the AdView and registers a one-shot global layout
 * listener. The first layout starts a load, and every loadAd call after that layout starts another
 * load at once. A loadAd call made before that layout only records the request with AdTracker and
 * leaves the load to the listener.
 */
package com.dralavo.overseaads.widget

import app.ads.tracker.AdTracker
import ads.AdBannerView
import ads.FbBannerAdListener
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView

class FbBannerWrapperAdView : FrameLayout, AdBannerView {
    private lateinit var adView: AdView
    private val adId: String?
    private var ctx: Context
    /**
     * Set true only when loadAd itself starts a load, which needs the first layout to have passed
     * already.
     */
    private var adHasLoaded: Boolean = false
    /**
     * Becomes true once, inside the layout listener; loadAd reads it to decide whether to load now
     * or leave the load to the listener.
     */
    private var initialLayoutComplete = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, adId: String?) : this(context, null, 0, adId)


    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, adId: String?) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        this.adId = adId
        this.ctx = context
        removeAllViews()
        adView = AdView(context, this.adId, getAdSize())
        addView(adView)
        val mainView: FrameLayout = this
        // The listener removes itself on its first call, so it runs only once and holds the first
        // load until the view has been laid out.
        mainView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                mainView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                if (!initialLayoutComplete) {
                    initialLayoutComplete = true
                    if (!adHasLoaded) {
                        loadBannerAd()
                    }
                }
            }
        })
    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun destroy() {
        // adView is lateinit, but the constructor that every other constructor delegates to
        // assigns it, so it is set by the time this runs.
        adView?.destroy()
    }

    private fun getAdSize(): AdSize {
        return AdSize.BANNER_HEIGHT_50
    }

    fun loadBannerAd() {
        val adListener: AdListener = FbBannerAdListener()
        // Each call builds a new load config with a new FbBannerAdListener on the same AdView.
        adView.buildLoadAdConfig()
            .withAdListener(adListener)
            .build().let { adView.loadAd(it) }
    }

    override fun loadAd() {
        // With no adId, nothing is tracked or loaded here.
        if (adId == null) {
            adHasLoaded = false
            return
        }
        AdTracker.trackRequest(adId)
        if (initialLayoutComplete) {
            loadBannerAd()
            adHasLoaded = true
        } else {
            adHasLoaded = false
        }
    }

    override fun createAdView(
        context: Context,
        width: Int,
        height: Int,
        adId: String,
        callback: ((Boolean) -> Unit)?
    ): View? {
        return null
    }
}
