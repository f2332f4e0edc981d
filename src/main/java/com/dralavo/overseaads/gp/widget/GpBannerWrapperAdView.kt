/*
 * Banner view that wraps a single AdMob AdView and holds off loading until its first layout.
 * loadAdFor records the unit id. If the first global layout has already run, it loads at once;
 * otherwise the one-shot layout listener loads the recorded id. The adaptive size is read from the
 * view's width at load time. pause, resume and destroy forward to the AdView.
 */
package com.dralavo.overseaads.gp.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import ads.GoogleAdListener
import com.app.ads.admob.widget.AdWidget
import com.common.base.util.DeviceUtil
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.dralavo.commonutil.system.RuntimeContext

/** 包裹后的广告样式 */
class GpBannerWrapperAdView(
    private val context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr), AdWidget {
    private val adView: AdView
    /**
     * Set true by the first global layout. After that, loadAdFor loads directly instead of
     * deferring.
     */
    private var init = false
    private var _adId: String? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        removeAllViews()
        adView = AdView(context)
        addView(adView)

        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself, so this body runs on the first layout pass only.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                if (!init) {
                    init = true
                    if (!adRequest) {
                        _adId?.let { loadAd(it) }
                    }
                }
            }
        })
    }

    override fun createView(context: Context, width: Int, height: Int): View? {
        return null
    }

    /** 广告尺寸 */
    private val adSize: AdSize
        get() {
            val runtimeContext = RuntimeContext.getApplicationContext()
            // Used when no application context is available.
            var density = 4.0f
            val displayMetrics = runtimeContext?.resources?.displayMetrics
            if (displayMetrics != null) {
                display?.getMetrics(displayMetrics)
                density = displayMetrics.density
            }
            // Width is in pixels and is divided by density to get dp. For example, 1080 px at
            // density 3.0 gives a 360 dp anchored adaptive banner. An unmeasured view (width 0)
            // uses the screen width instead.
            var adWidth = width
            if (adWidth <= 0) {
                adWidth = DeviceUtil.getScreenWidth()
            }

            return if (density > 0) {
                AdSize.getPortraitAnchoredAdaptiveBannerAdSize(context, (adWidth / density).toInt())
            } else {
                AdSize.BANNER
            }
        }

    override fun destroy() {
        adView.destroy()
    }

    override fun pause() {
        adView.pause()
    }

    override fun resume() {
        adView.resume()
    }

    fun loadAd(adId: String) {
        adView.adUnitId = adId
        adView.adSize = adSize
        val adRequest = AdRequest.Builder().build()
        adView.adListener = GoogleAdListener(adId)
        adView.loadAd(adRequest)
    }

    private var adRequest = false

    override fun loadAdFor(adId: String) {
        _adId = adId
        if (init) {
            loadAd(adId)
            adRequest = true
        } else {
            adRequest = false
        }
    }

    companion object
}
