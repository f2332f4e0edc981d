package ads

import android.content.Context
import android.view.View

/**
 * A loader of one ad view (banner or native): createAdView builds the view for adId, loadAd starts
 * the request, onAdLoad is told whether an ad came.
 */
interface AdBannerView {
    fun createAdView(
        context: Context,
        width: Int = -1,
        height: Int = -1,
        adId: String,
        onAdLoad: ((Boolean) -> Unit)? = null
    ): View?

    fun loadAd()
    fun pause()
    fun resume()
    fun destroy()
}
