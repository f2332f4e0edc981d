/*
 * Wraps a FbBannerWrapperAdView behind AdBannerView. createAdView builds the view and keeps it,
 * and the lifecycle calls forward to it. Until a view exists, those calls do nothing.
 */
package app.ads.widget

import android.content.Context
import android.view.View
import com.dralavo.overseaads.widget.FbBannerWrapperAdView
import ads.AdBannerView

class FbBannerAdProvider : AdBannerView {
    private var adView: FbBannerWrapperAdView? = null
    override fun createAdView(
        context: Context,
        width: Int,
        height: Int,
        adId: String,
        callback: ((Boolean) -> Unit)?
    ): View? {
        // Only the context and ad id reach the view; the size and callback are dropped.
        adView = FbBannerWrapperAdView(context, adId)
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
