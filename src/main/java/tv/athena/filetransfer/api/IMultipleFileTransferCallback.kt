package tv.athena.filetransfer.api

/**
 * Per-file callbacks identify each file by its url. onAllFinished fires once for the whole batch
 * and lists the urls that failed.
 */
interface IMultipleFileTransferCallback {

    /**
     *  called when single file upload or download success
     */
    fun onSingleFileSuccess(url: String, path: String)

    /**
     *  called when all file upload or download finished
     */
    fun onAllFinished(isSuccess: Boolean, failUrlList: List<String>)

    /**
     * called when upload or download fail, could be called more time due to amount of file list
     * @param code
     * @param message
     */
    fun onSingleFileFailure(url: String, code: Int, message: String)

    /**
     * update progress when upload or download file, could be called more time due to amount of file list
     * @param progress
     */
    fun onSingleFileProgress(url: String, progress: Int)

}
