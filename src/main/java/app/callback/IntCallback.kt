/*
 * Listener for a nullable path's start, progress with tag and percent, pause, cancel, success and
 * failure.
 */
package app.callback

interface IntCallback {
    fun onSuccess(path: String?)
    fun onFailure(path: String?, percent: Int, msg: String?)
    fun onProgress(path: String?, tag: String?, percent: Int)
    fun onPause(path: String?)
    fun onCancel(path: String?)
    fun onStart(path: String?)
}
