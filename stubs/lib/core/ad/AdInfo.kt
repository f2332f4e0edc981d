// Stand-in for the alrebex ad SDK's bridge layer: the placement that an event is about.
package lib.core.ad

data class AdInfo(val pid: String)
