/*
 * Passes file transfer success, progress and failure on to a DownloadTracker, with each call keyed
 * by downloadInfo.url. Both lateinit fields must be set before any callback fires, or reading them
 * throws UninitializedPropertyAccessException.
 */
package filetransfer

import app.download.DownloadTracker
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.IFileTransferCallback

internal class DownloadCallback : IFileTransferCallback {
    lateinit var downloadInfo: DownloadInfo
    lateinit var reporter: DownloadTracker

    override fun onSuccess(path: String) {
        reporter.onDownloadSuccess(downloadInfo.url, path)
    }

    /**
     * onStart and onCanceled forward nothing to reporter.
     */
    override fun onStart() {
    }

    override fun onProgress(progress: Int) {
        reporter.onDownloadProgress(downloadInfo.url, progress)
    }

    override fun onFailure(errorCode: Int, errorInfo: String) {
        reporter.onDownloadFailure(downloadInfo.url, errorCode, errorInfo)
    }

    override fun onCanceled() {

    }
}
