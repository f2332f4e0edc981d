/*
 * Adapts a dialog-style native ad view to AdBannerView. createAdView builds the view from the
 * size, ad id and callback, keeps it in adView, and the later lifecycle calls are forwarded to it.
 */
package topon.ads.view

import android.content.Context
import android.view.View
import com.dralavo.toponads.widget.TopOnDialogNativeUnifiedView
import ads.AdBannerView

class DialogNativeAdProvider : AdBannerView {

    internal var adView: TopOnDialogNativeUnifiedView? = null

    override fun createAdView(
        context: Context,
        width: Int,
        height: Int,
        adId: String,
        callback: ((Boolean) -> Unit)?,
    ): View? {
        // The callback is handed straight to the view, and a later call replaces adView.
        val topOnNativeBannerWrapperAdView =
            TopOnDialogNativeUnifiedView(context, width, height, adId, callback)
        adView = topOnNativeBannerWrapperAdView
        return topOnNativeBannerWrapperAdView
    }

    /**
     * Does nothing while adView is still null, that is, before createAdView.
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
