// Stand-in for the alrebex ad SDK's bridge layer: the listener of a bridged splash ad.
package lib.core.ad.splash

import lib.core.AdError
import lib.core.ad.AdInfo

interface SplashAdListener {
    fun onAdClick(adInfo: AdInfo)
    fun onAdDismiss(adInfo: AdInfo)
    fun onAdShowSuccess(adInfo: AdInfo)
    fun onAdShowFailure(adInfo: AdInfo, error: AdError)
}
