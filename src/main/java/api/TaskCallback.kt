package api

/** Told when the transfer service takes on a task and when one leaves it. */
interface TaskCallback {
    fun onTaskAdded()

    fun onTaskRemoved()
}
