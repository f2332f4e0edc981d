package priority

/** Transfer priorities: a task of higher priority leaves the waiting queue first. */
class TransferPriority {
    companion object {
        const val DEFAULT = 0
        const val HIGH = 1
        const val URGENT = 2

        fun defaultPriority(): Int = DEFAULT
    }
}
