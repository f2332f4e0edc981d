/*
 * Service-side endpoint of the Messenger protocol used by ClientMessageManager. handleRequest
 * decodes each request by its what code into task calls on FileTransferCenter. sendResponse, the
 * DefaultDavinciService override, packs task events into a Bundle for the client. Both share
 * replyMessenger, which every request overwrites with its replyTo, so events go to whichever
 * client sent the latest message. The Bundle keys and per-code value types must stay in step with
 * ClientMessageManager.handleReply.
 */
package tv.athena.filetransfer.impl.util

import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.os.Parcelable
import app.config3.Config
import logging.debugDefault
import logging.errorWithThrowable
import app.transfer.FileTransferTask
import transfer.DefaultDavinciService
import transfer.ServiceCallback
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.UploadInfo
import tv.athena.filetransfer.impl.download.FileTransferCenter

internal class ServiceMessenger(callback: ServiceCallback) : DefaultDavinciService {
    /**
     * The center is handed this instance, which is how task events get back to sendResponse.
     */
    private val downloadManager: FileTransferCenter = FileTransferCenter(callback, this)
    var replyMessenger: Messenger? = null

    override fun sendResponse(url: String, type: Int, response: Any) {
        val bdl = Bundle()
        bdl.putString("bundle_respond1", url)
        bdl.putInt("bundle_respond3", type)
        // The code fixes the value type: 1005 is Int progress, 1006 and 1007 are String, and 1003,
        // 1001 and 1004 are Boolean. A mismatched response throws ClassCastException here, and any
        // other code sends the URL and code without a value.
        when (type) {
            1005 -> {
                bdl.putInt("bundle_respond_msg", response as Int)
            }
            1007, 1006 -> {
                bdl.putString("bundle_respond_msg", response as String)
            }
            1003, 1001, 1004 -> {
                bdl.putBoolean("bundle_respond_msg", response as Boolean)
            }
        }
        // what is left at its default, because the client reads the event code from
        // bundle_respond3.
        val msg = Message.obtain()
        msg.data = bdl
        try {
            replyMessenger?.send(msg)
        } catch (e: Throwable) {
            errorWithThrowable("ServiceMessageManager", "send error", e)
        }
    }

    /**
     * 处理请求的方法
     */
    fun handleRequest(msg: Message?) {
        msg?.run {
            // Overwritten by every request, including pause, resume and cancel.
            replyMessenger = replyTo
            debugDefault("ServiceMessageManager", "---------" + what)
            val data = msg.data
            when (msg.what) {
                2002 -> {
                    // The class loader is set before getParcelable so unparceling can resolve the
                    // UploadInfo class.
                    data.classLoader = UploadInfo::class.java.classLoader
                    val uploadInfo = data.getParcelable<Parcelable>("upload_info") as UploadInfo
                    debugDefault("ServiceMessageManager", "upload url-----:${uploadInfo.url}")
                    downloadManager.createTask(
                        FileTransferTask(
                            uploadInfo.url, 1001, 2002, downloadInfo = null, uploadInfo = uploadInfo
                        )
                    )
                }
                2001 -> {
                    data.classLoader = DownloadInfo::class.java.classLoader
                    val downloadInfo = data.getParcelable<Parcelable>("download_info") as DownloadInfo
                    debugDefault("ServiceMessageManager", downloadInfo.url)
                    downloadManager.createTask(
                        FileTransferTask(
                            downloadInfo.url,
                            1001,
                            2001,
                            downloadInfo = downloadInfo
                        )
                    )
                }
                1003 -> {
                    // Control requests carry only the URL, which getString returns as null if the
                    // key is missing.
                    downloadManager.pauseTask(data.getString("url"))
                }
                1008 -> {
                    downloadManager.resumeTask(data.getString("url"))
                }
                1004 -> {
                    downloadManager.cancelTask(data.getString("url"))
                }
                // Echoes the code straight back with no URL; the client only uses it to decrement
                // pendingCount.
                Config.timeoutMs -> {
                    val bdl = Bundle()
                    bdl.putInt("bundle_respond3", Config.timeoutMs)
                    val reply = Message.obtain()
                    reply.data = bdl
                    try {
                        replyMessenger?.send(reply)
                    } catch (e: Throwable) {
                        errorWithThrowable("ServiceMessageManager", "send error", e)
                    }
                }
                else -> {
                }
            }
        }
    }
}
