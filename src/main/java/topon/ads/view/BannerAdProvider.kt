/*
 * Adapts a banner wrapper view to the AdBannerView contract. createAdView builds the view and
 * stores it in adView, and the load, pause, resume and destroy calls are then forwarded to that
 * stored view.
 */
package topon.ads.view

import android.content.Context
import android.view.View
import com.dralavo.toponads.widget.TopOnBannerWrapperAdView
import ads.AdBannerView

class BannerAdProvider : AdBannerView {

    internal var adView: TopOnBannerWrapperAdView? = null

    /**
     * Builds the view from context and adId only, and each call replaces the stored view.
     */
    override fun createAdView(
        context: Context,
        width: Int,
        height: Int,
        adId: String,
        callback: ((Boolean) -> Unit)?,
    ): View? {
        val topOnBannerWrapperAdView = TopOnBannerWrapperAdView(context, adId)
        adView = topOnBannerWrapperAdView
        return topOnBannerWrapperAdView
    }

    /**
     * Does nothing until createAdView has set adView.
     */
    override fun loadAd() {
        adView?.let {
            it.loadAd()
        }
    }

    override fun pause() {
        adView?.pause()
    }

    override fun resume() {
        adView?.resume()
    }

    override fun destroy() {
        adView?.destroy()
    }
}
