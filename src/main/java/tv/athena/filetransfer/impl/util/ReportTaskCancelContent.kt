/*
 * Function object that returns the cancel report string for a download or an upload, chosen by
 * isDownload.
 */
package tv.athena.filetransfer.impl.util

internal class ReportTaskCancelContent(private val isDownload: Boolean) : () -> String {
    override fun invoke(): String {
        return if (isDownload) {
            "{FileTransfer:taskCancelDownload}"
        } else {
            "{FileTransfer:taskCancelUpload}"
        }
    }
}
