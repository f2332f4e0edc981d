/*
 * Adapts a video flow native ad view to AdBannerView. createAdView builds the view and stores it
 * in adView, and the load, pause, resume and destroy calls are forwarded to it, or skipped while
 * no view exists.
 */
package topon.ads.view

import android.content.Context
import android.view.View
import com.dralavo.toponads.widget.TopOnVideoFlowNativeUnifiedView
import ads.AdBannerView

class VideoFlowNativeAdProvider : AdBannerView {

    var adView: TopOnVideoFlowNativeUnifiedView? = null

    override fun createAdView(
        context: Context,
        width: Int,
        height: Int,
        adId: String,
        callback: ((Boolean) -> Unit)?,
    ): View? {
        // Built from context, width, height and adId, and the callback parameter is not passed on.
        val topOnVideoFlowNativeUnifiedView = TopOnVideoFlowNativeUnifiedView(
            context,
            width,
            height,
            adId
        )
        // Replaces any earlier view, so the lifecycle calls act only on this one.
        adView = topOnVideoFlowNativeUnifiedView
        return topOnVideoFlowNativeUnifiedView
    }

    /**
     * Skipped while adView is null.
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
