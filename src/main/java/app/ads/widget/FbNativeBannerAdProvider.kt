/*
 * Wraps a FbNativeBannerUnifiedView behind AdBannerView. createAdView builds the view, and pause,
 * resume and destroy forward to the stored view; before creation these calls do nothing.
 */
package app.ads.widget

import android.content.Context
import android.view.View
import com.dralavo.overseaads.widget.FbNativeBannerUnifiedView
import ads.AdBannerView

class FbNativeBannerAdProvider : AdBannerView {
    private var adView: FbNativeBannerUnifiedView? = null

    override fun createAdView(
        context: Context,
        width: Int,
        height: Int,
        adId: String,
        callback: ((Boolean) -> Unit)?
    ): View? {
        // The view is built from the context and ad id alone.
        adView = FbNativeBannerUnifiedView(context, adId)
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
