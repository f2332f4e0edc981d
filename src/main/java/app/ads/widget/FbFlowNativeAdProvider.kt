/*
 * Wraps a FbFlowNativeUnifiedView behind AdBannerView. createAdView builds and stores the view,
 * and resume and destroy forward to it once it exists.
 */
package app.ads.widget

import android.content.Context
import android.view.View
import com.dralavo.overseaads.widget.FbFlowNativeUnifiedView
import ads.AdBannerView

class FbFlowNativeAdProvider :AdBannerView{
    private var adView: FbFlowNativeUnifiedView? = null
    override fun createAdView(
        context: Context,
        width: Int,
        height: Int,
        adId: String,
        callback: ((Boolean) -> Unit)?
    ): View? {
        // The size and ad id reach the view, but the callback is not passed on.
        adView = FbFlowNativeUnifiedView(context, width, height, adId)
        return adView
    }

    override fun loadAd() {
        adView?.let { }
    }

    override fun pause() {
        adView?.let { }
    }

    override fun resume() {
        adView?.let {
            it.resume()
        }
    }

    override fun destroy() {
        adView?.destroy()
    }
}
