package tv.athena.http.api.callback

/**
 * @annotation   :IProgress
 */
interface IProgressListener {
    /**
     * Progress arrives as a pair of Long values, client against total.
     */
    fun onProgressChange(client: Long, total: Long)
}
