/*
 * Function object that returns the pause report string for a download or an upload, chosen by
 * isDownload.
 */
package tv.athena.filetransfer.impl.util

internal class ReportTaskPauseContent(private val isDownload: Boolean) : () -> String {
    override fun invoke(): String {
        return if (isDownload) {
            "{FileTransfer:taskPauseDownload}"
        } else {
            "{FileTransfer:taskPauseUpload}"
        }
    }
}
