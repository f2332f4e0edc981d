package api

/** Told each event of a task (codes 1001 created ... 1007 failed), by its url. */
interface TransferListener {
    fun onEvent(url: String, code: Int, data: Any?)
}
