// Stand-in for the alrebex ad SDK's core: who hears of an end card.
package sdk.core.ad.offer

/** The end card's events: shown, clicked (done runs once the click is handled), closed. */
interface InteractiveListener {
    fun onShow(offer: OfferInfo)
    fun onClick(offer: OfferInfo, done: () -> Unit)
    fun onClose(offer: OfferInfo)
}
