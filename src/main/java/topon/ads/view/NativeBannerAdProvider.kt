/*
 * Adapts a native banner view to AdBannerView. createAdView builds the view from context, size and
 * ad id and stores it in adView, and the lifecycle calls that follow are forwarded to that stored
 * view.
 */
package topon.ads.view

import android.content.Context
import android.view.View
import com.dralavo.toponads.widget.TopOnNativeBannerUnifiedView
import ads.AdBannerView

class NativeBannerAdProvider : AdBannerView {

    var adView: TopOnNativeBannerUnifiedView? = null

    override fun createAdView(
        context: Context,
        width: Int,
        height: Int,
        adId: String,
        callback: ((Boolean) -> Unit)?,
    ): View? {
        // Width and height are passed through, but the callback parameter is not handed to the
        // view.
        val topOnNativeBannerWrapperAdView =
            TopOnNativeBannerUnifiedView(context, width, height, adId)
        adView = topOnNativeBannerWrapperAdView
        return topOnNativeBannerWrapperAdView
    }

    /**
     * No effect before createAdView, since adView starts null.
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
