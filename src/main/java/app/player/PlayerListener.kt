package app.player

/**
 * Listener of an app-open ad: onReady when shown, onComplete when closed, onEvent on a failure.
 */
interface PlayerListener {
    fun onComplete()
    fun onReady()
    fun onEvent(code: String?, message: String)
}
