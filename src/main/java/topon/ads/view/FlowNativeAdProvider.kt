/*
 * Adapts a flow-style native ad view to AdBannerView. createAdView builds the view with size, ad
 * id and callback and stores it, and the load, pause, resume and destroy calls are forwarded to
 * it.
 */
package topon.ads.view

import android.content.Context
import android.view.View
import com.dralavo.toponads.widget.TopOnFlowNativeUnifiedView
import ads.AdBannerView

class FlowNativeAdProvider : AdBannerView {

    /**
     * Public var, unlike the internal field in the banner and dialog providers, so outside code
     * can read or replace it.
     */
    var adView: TopOnFlowNativeUnifiedView? = null

    override fun createAdView(
        context: Context,
        width: Int,
        height: Int,
        adId: String,
        callback: ((Boolean) -> Unit)?,
    ): View? {
        val topOnFlowNativeUnifiedView =
            TopOnFlowNativeUnifiedView(context, width, height, adId, callback)
        adView = topOnFlowNativeUnifiedView
        return topOnFlowNativeUnifiedView
    }

    /**
     * Each forwarding call is skipped while adView is null.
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
