// Stand-in for the alrebex ad SDK's bridge layer: an error code and message.
package lib.core

data class AdError(val errorCode: Int, val errorMsg: String) {
    companion object {
        fun emptyUnitId() = AdError(1001, "unit_id is empty")
    }
}
