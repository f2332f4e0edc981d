package keepalive

import transfer.ServiceCallback

/**
 * Keeps the transfer process up (wake lock, foreground) while it has tasks: [retain] for each task
 * taken on, [release] for each one that leaves.
 */
interface ProcessRetainer : ServiceCallback {
    fun retain()

    fun release()

    override fun onTaskAdded() = retain()

    override fun onTaskRemoved() = release()
}
