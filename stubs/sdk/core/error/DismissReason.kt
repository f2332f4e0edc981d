// Stand-in for the alrebex ad SDK's core: why a splash ad went away unseen.
package sdk.core.error

data class DismissReason(val code: Int, val msg: String) {
    companion object {
        fun unknown() = DismissReason(-1, "unknown")
    }
}
