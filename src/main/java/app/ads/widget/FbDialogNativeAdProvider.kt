/*
 * Wraps a FbDialogNativeUnifiedView behind AdBannerView. The view built by createAdView is kept so
 * that later pause, resume and destroy calls reach it; before creation they do nothing.
 */
package app.ads.widget

import android.content.Context
import android.view.View
import com.dralavo.overseaads.widget.FbDialogNativeUnifiedView
import ads.AdBannerView

class FbDialogNativeAdProvider :AdBannerView {
    private var adView: FbDialogNativeUnifiedView? = null

    override fun createAdView(
        context: Context,
        width: Int,
        height: Int,
        adId: String,
        callback: ((Boolean) -> Unit)?
    ): View? {
        // Unlike the banner provider, this one hands the size and the result callback to the view.
        adView = FbDialogNativeUnifiedView(context, width, height, adId, callback)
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
