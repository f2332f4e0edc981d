package config

import priority.TransferPriority

/** The priorities that the download queues sort by. */
class TaskPriority private constructor() {
    val highPriority = TransferPriority.HIGH
    val topPriority = TransferPriority.URGENT

    companion object {
        @JvmField
        val DEFAULT = TaskPriority()
    }
}
