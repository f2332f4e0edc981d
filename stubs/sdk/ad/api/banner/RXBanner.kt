// Stand-in for the alrebex ad SDK's banner core: a loaded banner and the host's listener of it.
package sdk.ad.api.banner

import android.view.View
import sdk.ad.AdError
import sdk.ad.api.AdInfo

interface RXBanner {
    fun render(style: Int)
    fun setRXBannerListener(pRXBannerEventListener: RXBannerEventListener)
}

/** The host hears the rendered view (to add it), the render error, show, click and close. */
interface RXBannerEventListener {
    fun onRenderSuccess(view: View) {}
    fun onRenderFail(error: AdError) {}
    fun onShow(adInfo: AdInfo) {}
    fun onClick(adInfo: AdInfo) {}
    fun onClose(adInfo: AdInfo) {}
}
