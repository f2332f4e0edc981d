// Stand-in for the alrebex ad SDK's web layer: its debug switch (off).
package app.sdk.config

object SdkConfig {
    @JvmField
    var DEBUG = false
}
