/*
 * Function object that returns the continue report string for a download or an upload, chosen by
 * isDownload.
 */
package tv.athena.filetransfer.impl.util

internal class ReportTaskContinueContent(private val isDownload: Boolean) : () -> String {
    override fun invoke(): String {
        return if (isDownload) {
            "{FileTransfer:taskContinueDownload}"
        } else {
            "{FileTransfer:taskContinueUpload}"
        }
    }
}
