package tv.athena.filetransfer.api

/**
 * One instance serves a single transfer, either upload or download; onSuccess passes the resulting
 * path.
 */
interface IFileTransferCallback {
    /**
     * update progress when upload or download file
     * @param progress
     */
    fun onProgress(progress: Int)

    /**
     * called when upload or download success
     */
    fun onSuccess(path: String)

    /**
     * called when upload or download fail
     * @param code
     * @param message
     */
    fun onFailure(code: Int, message: String)

    /**
     * called when transfer of upload or download started
     */
    fun onStart()

    /**
     * called when upload or download canceled
     */
    fun onCanceled()

}
