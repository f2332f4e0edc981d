// Stand-in for the alrebex ad SDK's banner core: a banner offer and the listener proxy of one banner request.
package sdk.ad.internal.banner

import android.view.View
import internal.sdk.SdkManager
import sdk.ad.AdError
import sdk.ad.api.AdInfo
import sdk.ad.api.banner.RXBannerEventListener

typealias BannerInfo = sdk.core.ad.model.entity.OfferBanner

/** Reports each event of the request to the ad server's event log, then to the host's listener; a click opens the offer. */
class BannerListener(private val requestId: String) {
    private var listener: RXBannerEventListener? = null

    fun setListener(listener: RXBannerEventListener) {
        this.listener = listener
    }

    fun onRenderStart(info: BannerInfo, style: Int) = SdkManager.getInstance().event("rx_banner_render_start", info, "style $style")

    fun onRenderSuccess(info: BannerInfo, view: View, style: Int) {
        SdkManager.getInstance().event("rx_banner_render_success", info, requestId)
        listener?.onRenderSuccess(view)
    }

    fun onRenderError(info: BannerInfo, adInfo: AdInfo, error: AdError, style: Int) {
        SdkManager.getInstance().event("rx_banner_render_fail", info, error.msg)
        listener?.onRenderFail(error)
    }

    fun onShown(info: BannerInfo, adInfo: AdInfo) {
        SdkManager.getInstance().event("rx_banner_show", info, requestId)
        listener?.onShow(adInfo)
    }

    fun onClick(info: BannerInfo, adInfo: AdInfo) {
        SdkManager.getInstance().click(info)
        listener?.onClick(adInfo)
    }

    fun onClose(info: BannerInfo, adInfo: AdInfo, extra: Any?) {
        SdkManager.getInstance().event("rx_banner_close", info, requestId)
        listener?.onClose(adInfo)
    }
}
