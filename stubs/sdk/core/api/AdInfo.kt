// Stand-in for the alrebex ad SDK's core: the ad unit that an event is about.
package sdk.core.api

data class AdInfo(val unitId: String)
