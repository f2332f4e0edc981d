/*
 * Function object that returns the retry-success report string for a download or an upload, chosen
 * by isDownload.
 */
package tv.athena.filetransfer.impl.util

internal class ReportTaskRetrySucContent(private val isDownload: Boolean) : () -> String {
    override fun invoke(): String {
        return if (isDownload) {
            "{FileTransfer:taskRetrySuDownload}"
        } else {
            "{FileTransfer:taskRetrySuUpload}"
        }
    }
}
