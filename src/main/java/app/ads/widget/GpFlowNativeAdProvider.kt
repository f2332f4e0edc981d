package app.ads.widget

import android.content.Context
import android.view.View
import com.dralavo.overseaads.widget.GpFlowNativeUnifiedView
import ads.AdBannerView

class GpFlowNativeAdProvider :AdBannerView{
    private var adView: GpFlowNativeUnifiedView? = null
    override fun createAdView(
        context: Context,
        width: Int,
        height: Int,
        adId: String,
        callback: ((Boolean) -> Unit)?
    ): View? {
        // The size is passed on but the callback is not, so no load result reaches the caller
        // through it.
        adView = GpFlowNativeUnifiedView(context, width, height, adId)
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
