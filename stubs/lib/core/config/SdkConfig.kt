// Stand-in for the alrebex ad SDK's web-cache layer: its debug switch (off).
package lib.core.config

object SdkConfig {
    @JvmField
    var DEBUG = false
}
