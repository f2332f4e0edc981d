// Stand-in for the alrebex ad SDK's core: the controller of one shown video interstitial and its event listener.
package sdk.core.control.controller

import internal.sdk.RxAdListener
import internal.sdk.SdkManager
import sdk.core.ad.data.model.Offer
import sdk.core.ad.offer.InteractiveListener
import sdk.core.ad.offer.OfferInfo

/** Sends the activity's events to the ad server's event log and to the host's [RxAdListener]. */
class AdController(private val unitId: String, private val host: RxAdListener?) {
    private val listener = Listener()

    fun listener(): Listener = listener

    inner class Listener : InteractiveListener {
        private val sdk get() = SdkManager.getInstance()

        fun onShowFailure(offer: Offer?, msg: String) {
            sdk.event("rx_inter_showfailure", offer, msg, unitId)
            host?.onFailure(unitId, msg)
        }

        fun onAdClick(offer: Offer, done: () -> Unit) {
            sdk.click(offer)
            host?.onClick(unitId)
            done()
        }

        fun onVideoProgress(offer: Offer, progress: Int) {
            if (progress == 100) sdk.event("rx_inter_complete", offer)
        }

        fun onVideoReady(offer: Offer) = sdk.event("rx_inter_ready", offer)

        fun onVideoStart(offer: Offer) {
            sdk.event("rx_inter_show", offer)
            host?.onShow(unitId)
        }

        fun onVideoPause(offer: Offer) = sdk.event("rx_inter_pause", offer)

        fun onVideoResume(offer: Offer) = sdk.event("rx_inter_resume", offer)

        fun onAdClose(offer: Offer) {
            sdk.event("rx_inter_close", offer)
            host?.onClose(unitId)
        }

        fun onEndCardShow(offer: Offer) = sdk.event("rx_inter_endcard_show", offer)

        override fun onShow(offer: OfferInfo) = sdk.event("rx_inter_endcard_show", offer as Offer)

        override fun onClick(offer: OfferInfo, done: () -> Unit) = onAdClick(offer as Offer, done)

        override fun onClose(offer: OfferInfo) = onAdClose(offer as Offer)
    }
}
