package errors

/** The failure codes a transfer callback gets. */
class TransferErrors private constructor() {
    fun timeoutCode(): Int = -1001

    fun createFailedCode(): Int = -1002

    fun transferFailedCode(): Int = -1003

    companion object {
        @JvmField
        val DEFAULT = TransferErrors()
    }
}
