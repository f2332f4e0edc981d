// Stand-in for the alrebex ad SDK's core: the offer that a splash event is about.
package sdk.core.info

data class RxAdInfo(val adId: String)
