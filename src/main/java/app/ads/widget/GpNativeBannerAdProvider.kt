/*
 * Wraps a GpNativeBannerUnifiedView behind AdBannerView and splits creation from loading:
 * createAdView stores the ad id, and loadAd passes it to the view.
 */
package app.ads.widget

import android.content.Context
import android.view.View
import com.dralavo.overseaads.gp.widget.GpNativeBannerUnifiedView
import ads.AdBannerView

class GpNativeBannerAdProvider : AdBannerView {
    private var adView: GpNativeBannerUnifiedView? = null
    private var adId: String = ""

    override fun createAdView(
        context: Context,
        width: Int,
        height: Int,
        adId: String,
        callback: ((Boolean) -> Unit)?
    ): View? {
        // The size and callback are not used; the view is built from the context alone.
        adView = GpNativeBannerUnifiedView(context)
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
