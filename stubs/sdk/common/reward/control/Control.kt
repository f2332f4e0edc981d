// Stand-in for the alrebex ad SDK's reward core: the controller of one shown rewarded video, its factory and reporter.
package sdk.common.reward.control

import internal.sdk.RxAdListener
import internal.sdk.SdkManager
import sdk.common.ads.data.model.AdOffer
import sdk.core.ad.offer.InteractiveListener
import sdk.core.ad.offer.OfferInfo
import java.util.concurrent.ConcurrentHashMap

/**
 * Sends the activity's events to the ad server's event log and to the host's [RxAdListener]; the
 * reward is earned when the video plays to its end, and given when the ad finishes.
 */
class AdController(private val unitId: String, private val host: RxAdListener?) {
    private var completed = false

    val eventListener = Listener()

    fun getCloseView(): String? = SdkManager.getInstance().setting(unitId)?.closeView

    inner class Listener : InteractiveListener {
        private val sdk get() = SdkManager.getInstance()

        fun onPlayStart(offer: AdOffer) {
            sdk.event("rx_reward_show", offer)
            host?.onShow(unitId)
        }

        fun onPlaying(offer: AdOffer) = sdk.event("rx_reward_playing", offer)

        fun onProgress(offer: AdOffer, progress: Int) {
            if (progress >= 100 && !completed) {
                completed = true
                sdk.event("rx_reward_complete", offer)
            }
        }

        fun onPlayError(offer: AdOffer, msg: String) {
            sdk.event("rx_reward_play_error", offer, msg)
            host?.onFailure(unitId, msg)
        }

        fun onPause(offer: AdOffer) = sdk.event("rx_reward_pause", offer)

        fun onResume(offer: AdOffer) = sdk.event("rx_reward_resume", offer)

        fun onEndCardShown(offer: AdOffer) = sdk.event("rx_reward_endcard_show", offer)

        fun onContentClick(offer: AdOffer, done: () -> Unit) {
            sdk.click(offer)
            host?.onClick(unitId)
            done()
        }

        fun onFinish(offer: AdOffer) {
            if (completed) {
                sdk.event("rx_reward_reward", offer)
                host?.onReward(unitId)
            }
            sdk.event("rx_reward_close", offer)
            host?.onClose(unitId)
        }

        override fun onShow(offer: OfferInfo) = onEndCardShown(offer as AdOffer)

        override fun onClick(offer: OfferInfo, done: () -> Unit) = onContentClick(offer as AdOffer, done)

        override fun onClose(offer: OfferInfo) = onFinish(offer as AdOffer)
    }
}

/** The host's listeners of the rewarded videos to be shown, by unit. */
object ControllerFactory {
    private val listeners = ConcurrentHashMap<String, RxAdListener>()

    fun register(unitId: String, listener: RxAdListener) {
        listeners[unitId] = listener
    }

    fun createController(unitId: String): AdController = AdController(unitId, listeners[unitId])
}

object RewardReporter {
    fun onExit(offer: AdOffer, progress: Int) = SdkManager.getInstance().event("rx_reward_exit", offer, "progress $progress")

    fun onContinue(offer: AdOffer, progress: Int) = SdkManager.getInstance().event("rx_reward_continue", offer, "progress $progress")

    fun onCloseDialogShow(offer: AdOffer, progress: Int) = SdkManager.getInstance().event("rx_reward_close_dialog", offer, "progress $progress")

    fun onLoadError(unitId: String, msg: String) = SdkManager.getInstance().send("rx_reward_load_error", mapOf("unit_id" to unitId, "msg" to msg))
}
