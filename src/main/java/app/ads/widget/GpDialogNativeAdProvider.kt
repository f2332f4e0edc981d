/*
 * Wraps a GpDialogNativeUnifiedView behind AdBannerView. createAdView builds the view from the
 * context and stores the ad id, and loadAd later passes that id to the view's loadAdFor.
 */
package app.ads.widget

import android.content.Context
import android.view.View
import com.dralavo.overseaads.gp.widget.GpDialogNativeUnifiedView
import ads.AdBannerView

class GpDialogNativeAdProvider :AdBannerView {
    private var adView: GpDialogNativeUnifiedView? = null
    private var adId: String = ""

    override fun createAdView(
        context: Context,
        width: Int,
        height: Int,
        adId: String,
        callback: ((Boolean) -> Unit)?
    ): View? {
        // width and height are left at the view's defaults
        adView = GpDialogNativeUnifiedView(context)
        this.adId = adId
        return adView
    }

    /**
     * Must follow createAdView; before it the view is null and this call does nothing.
     */
    override fun loadAd() {
        adView?.let { it.loadAdFor(adId) }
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
