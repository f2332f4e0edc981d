/*
 * Implements StreamCall by preparing a target folder and extracting a zip into it, reporting
 * through the callback on the caller's thread. When needUnzip is set, enqueue first empties the
 * folder except for .nomedia files, or deletes a plain file at that path, ignoring failures. It
 * then reports status 4, extracts, reports status 6 with progress 1.0 and completes, or sends any
 * exception as an error.
 */
package app.venus.download

import com.dralavo.arch.observable.StreamCall
import com.dralavo.commonutil.util.FileUtil2
import com.dralavo.storage.downloader.RequestException
import com.dralavo.venus.bean.VenusBean
import java.io.File

class VenusDownloadTask(
        val zipFilePath: String,
        val venusFileDir: String,
        val venusType: String,
        val url: String,
        private var progress: Float = 0.0f,
        private val needUnzip: Boolean = true
) : StreamCall<VenusBean> {

    private var callback: StreamCall.StreamCallback<VenusBean>? = null

    /**
     * Written by cancel, possibly from another thread, and checked once in enqueue before
     * extraction starts.
     */
    @Volatile
    var isCanceled = false
        private set

    override fun enqueue(callback: StreamCall.StreamCallback<VenusBean>) {
        this.callback = callback

        if (needUnzip) {
            // clean the directory, keeping ".nomedia" files
            try {
                File(venusFileDir).let {
                    if (it.exists()) {
                        if (it.isDirectory) {
                            it.listFiles().forEach { file ->
                                if (!file.absolutePath.endsWith(".nomedia")) {
                                    FileUtil2.deleteFile(file)
                                }
                            }
                        } else {
                            it.delete()
                        }
                    }
                }
            } catch (ex: Exception) {
            }
        }

        // A cancel arriving after this check does not stop the extraction.
        if (isCanceled) {
            callback?.onError(
                    RequestException(-10006, "Canceled"))
            return
        }
        callback?.onNext(VenusBean(zipFilePath, venusFileDir, venusType, url,
                4, progress))

        try {
            unzip(zipFilePath, venusFileDir)
            progress = 1.0f
            callback?.onNext(VenusBean(zipFilePath, venusFileDir, venusType, url,
                    6, progress))
            callback?.onComplete()
        } catch (e: Exception) {
            callback?.onError(RequestException.transformException(e))
        }
    }

    override fun cancel() {
        isCanceled = true
    }
}
