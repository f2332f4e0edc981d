// Stand-in for the alrebex ad SDK's core: a loaded native ad and the host's listener of it.
package sdk.core.api.nativead

import android.view.View
import sdk.core.AdError
import sdk.core.api.AdInfo

interface NativeAd {
    fun setRXNativeListener(pRXNativeEventListener: NativeEventListener)
    fun render()
}

/** The host hears the rendered view (to add it), the render error, show, click and close. */
interface NativeEventListener {
    fun onRenderSuccess(view: View) {}
    fun onRenderFail(error: AdError) {}
    fun onShow(adInfo: AdInfo) {}
    fun onClick(adInfo: AdInfo) {}
    fun onClose(adInfo: AdInfo) {}
}
