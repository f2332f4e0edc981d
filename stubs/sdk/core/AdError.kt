// Stand-in for the alrebex ad SDK's core: an error code and message.
package sdk.core

data class AdError(val code: String, val msg: String)
