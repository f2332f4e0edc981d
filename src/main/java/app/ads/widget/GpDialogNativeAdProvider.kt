package app.ads.widget

import android.content.Context
import android.view.View
import com.dralavo.overseaads.widget.GpDialogNativeUnifiedView
import ads.AdBannerView

class GpDialogNativeAdProvider :AdBannerView {
    private var adView: GpDialogNativeUnifiedView? = null

    /**
     * The callback is unused here. Only the latest view is held, so pause, resume and destroy
     * reach that one alone.
     */
    override fun createAdView(
        context: Context,
        width: Int,
        height: Int,
        adId: String,
        callback: ((Boolean) -> Unit)?
    ): View? {
        // width and height are left at the view's defaults
        adView = GpDialogNativeUnifiedView(context, adId = adId)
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
