package app.ads.widget

import android.content.Context
import android.view.View
import com.dralavo.overseaads.widget.GpBannerWrapperAdView
import ads.AdBannerView

class GpBannerAdProvider : AdBannerView {
    private var adView: GpBannerWrapperAdView? = null
    override fun createAdView(
        context: Context,
        width: Int,
        height: Int,
        adId: String,
        callback: ((Boolean) -> Unit)?
    ): View? {
        // Width, height and callback are ignored here. Only the latest view is kept for pause,
        // resume and destroy.
        adView = GpBannerWrapperAdView(context, adId)
        return adView
    }

    override fun loadAd() {
        adView?.let { }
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
