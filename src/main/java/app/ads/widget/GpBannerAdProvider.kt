/*
 * Wraps a GpBannerWrapperAdView behind AdBannerView in two steps: createAdView builds the view and
 * remembers the ad id, then loadAd asks the view to load that id.
 */
package app.ads.widget

import android.content.Context
import android.view.View
import com.dralavo.overseaads.gp.widget.GpBannerWrapperAdView
import ads.AdBannerView

class GpBannerAdProvider : AdBannerView {
    private var adView: GpBannerWrapperAdView? = null
    /**
     * Stays empty until createAdView runs, so loadAd only has a real id after that call.
     */
    private var adId: String = ""
    override fun createAdView(
        context: Context,
        width: Int,
        height: Int,
        adId: String,
        callback: ((Boolean) -> Unit)?
    ): View? {
        adView = GpBannerWrapperAdView(context)
        this.adId = adId
        return adView
    }

    override fun loadAd() {
        adView?.let { it.loadAdFor(adId) }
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
