// Stand-in for the alrebex ad SDK's banner core: an error code and message.
package sdk.ad

data class AdError(val code: String, val msg: String) {
    companion object {
        /** The HTML banner's page failed to load. */
        fun bidding() = AdError("9016", "banner page failed to load")
    }
}
