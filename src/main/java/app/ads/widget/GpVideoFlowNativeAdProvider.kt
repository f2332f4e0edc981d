/*
 * Wraps a GpVideoFlowNativeUnifiedView behind AdBannerView. createAdView builds the view at the
 * requested size and saves the ad id, and loadAd then loads that id into the view.
 */
package app.ads.widget

import android.content.Context
import android.view.View
import com.dralavo.overseaads.gp.widget.GpVideoFlowNativeUnifiedView
import ads.AdBannerView

class GpVideoFlowNativeAdProvider : AdBannerView {
    private var adView: GpVideoFlowNativeUnifiedView? = null
    private var adId: String = ""

    override fun createAdView(
        context: Context,
        width: Int,
        height: Int,
        adId: String,
        callback: ((Boolean) -> Unit)?
    ): View? {
        adView = GpVideoFlowNativeUnifiedView(context, width, height)
        // Kept so that loadAd, which is called separately, knows which ad to request.
        this.adId = adId
        return adView
    }

    override fun loadAd() {
        adView?.let { it.loadAd(adId) }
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
