// Stand-in for the alrebex ad SDK's bridge layer: splash ads shown for another ad layer, and that layer's listeners.
package lib.core.bridge

import android.app.Activity
import android.content.Context
import android.view.View
import com.alrebex.bridge.RXSplashBridgeActivity
import com.alrebex.cache.database.dao.SplashDao
import com.alrebex.core.splash.RXSplashView
import internal.sdk.SdkManager
import lib.core.AdError
import lib.core.ad.AdInfo
import lib.core.ad.splash.SplashAdListener
import sdk.core.cache.db.entity.OfferSplash
import sdk.core.cache.db.entity.UnitSetting
import sdk.core.error.DismissReason
import sdk.core.event.listener.EventListener
import sdk.core.info.RxAdInfo
import java.util.concurrent.ConcurrentHashMap

/** The other layer's listener of a splash placement. */
interface BridgeSplashListener {
    fun onClick(pid: String)
    fun onClose(pid: String)
    fun onShow(pid: String)
    fun onShowError(pid: String, msg: String)
}

/** The stored splash offer of a unit, as a view that reports to the ad server's event log and to its listener. */
class BridgeSplashAd(private val unitId: String, private val offer: OfferSplash, private val setting: UnitSetting) {
    private var listener: SplashAdListener? = null

    fun setAdListener(listener: SplashAdListener) {
        this.listener = listener
    }

    fun getAdView(activity: Activity): View? = RXSplashView(setting, activity).apply {
        bindOffer(offer)
        renderView()
        setEventListener(object : EventListener {
            private val sdk = SdkManager.getInstance()
            private val info = AdInfo(unitId)

            override fun onClick(info: RxAdInfo) {
                sdk.click(offer)
                listener?.onAdClick(this.info)
            }

            override fun onDismiss(info: RxAdInfo, isUserSkip: Boolean) {
                sdk.event(if (isUserSkip) "rx_splash_skip" else "rx_splash_dismiss", offer)
                listener?.onAdDismiss(this.info)
            }

            override fun onShow(info: RxAdInfo) {
                sdk.event("rx_splash_show", offer)
                listener?.onAdShowSuccess(this.info)
            }

            override fun onShowFailed(info: RxAdInfo, reason: DismissReason) {
                sdk.event("rx_splash_show_fail", offer, reason.msg)
                listener?.onAdShowFailure(this.info, AdError(reason.code, reason.msg))
            }
        })
    }
}

object BridgeManager {
    private val listeners = ConcurrentHashMap<String, BridgeSplashListener>()

    fun setSplashListener(unitId: String, listener: BridgeSplashListener) {
        listeners[unitId] = listener
    }

    fun getSplashListener(unitId: String?): BridgeSplashListener? = unitId?.let { listeners[it] }

    /** The newest stored splash offer of the unit, null when there is none. */
    fun getSplashAd(unitId: String): BridgeSplashAd? {
        val sdk = SdkManager.getInstance()
        val setting = sdk.setting(unitId) ?: sdk.defaultSetting()
        val offer = SplashDao(sdk.database).findLatestByUnitId(setting, unitId) ?: return null
        return BridgeSplashAd(unitId, offer, setting)
    }

    /** Shows the unit's splash in its bridge activity. */
    fun showSplash(context: Context, unitId: String) = sdk().start(context, RXSplashBridgeActivity::class.java, unitId)

    private fun sdk() = SdkManager.getInstance()
}
