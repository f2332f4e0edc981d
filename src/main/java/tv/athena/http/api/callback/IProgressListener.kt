package tv.athena.http.api.callback

/**
 * @annotation   :IProgress
 */
interface IProgressListener {
    /**
     * Progress arrives as the body's total length and the bytes written so far.
     */
    fun onProgressChange(totalBytes: Long, completedBytes: Long)
}
