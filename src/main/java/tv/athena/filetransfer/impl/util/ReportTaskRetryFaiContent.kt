/*
 * Function object that returns the retry-failure report string for a download or an upload, chosen
 * by isDownload.
 */
package tv.athena.filetransfer.impl.util

internal class ReportTaskRetryFaiContent(private val isDownload: Boolean) : () -> String {
    override fun invoke(): String {
        return if (isDownload) {
            "{FileTransfer:taskRetryFaiDownload}"
        } else {
            "{FileTransfer:taskRetryFaiUpload}"
        }
    }
}
