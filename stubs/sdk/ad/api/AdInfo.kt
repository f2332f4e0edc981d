// Stand-in for the alrebex ad SDK's banner core: the ad unit that an event is about.
package sdk.ad.api

data class AdInfo(val unitId: String)
