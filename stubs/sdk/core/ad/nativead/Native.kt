// Stand-in for the alrebex ad SDK's core: a native offer and the listener proxy of one native request.
package sdk.core.ad.nativead

import android.view.View
import internal.sdk.SdkManager
import sdk.core.AdError
import sdk.core.api.AdInfo
import sdk.core.api.nativead.NativeEventListener

typealias NativeInfo = sdk.core.ad.model.entity.NativeOffer

/** Reports each event of the request to the ad server's event log, then to the host's listener; a click opens the offer. */
class NativeListenerProxy(private val requestId: String) {
    private var listener: NativeEventListener? = null

    fun setListener(listener: NativeEventListener) {
        this.listener = listener
    }

    fun onRenderStart(info: NativeInfo) = SdkManager.getInstance().event("rx_native_render_start", info, requestId)

    fun onRenderSuccess(info: NativeInfo, view: View) {
        SdkManager.getInstance().event("rx_native_render_success", info, requestId)
        listener?.onRenderSuccess(view)
    }

    fun onRenderFail(info: NativeInfo, adInfo: AdInfo, error: AdError) {
        SdkManager.getInstance().event("rx_native_render_fail", info, error.msg)
        listener?.onRenderFail(error)
    }

    fun onShow(info: NativeInfo, adInfo: AdInfo) {
        SdkManager.getInstance().event("rx_native_show", info, requestId)
        listener?.onShow(adInfo)
    }

    fun onClick(info: NativeInfo, adInfo: AdInfo) {
        SdkManager.getInstance().click(info)
        listener?.onClick(adInfo)
    }

    fun onClose(info: NativeInfo, adInfo: AdInfo) {
        SdkManager.getInstance().event("rx_native_close", info, requestId)
        listener?.onClose(adInfo)
    }
}
