/*
 * Exposes the file transfer API as a registered service that hands every operation to
 * ClientMessageManager. Download and upload pass their info and callback straight through. Pause,
 * resume and cancel differ only in the numeric control code sent along with the URL.
 */
package filetransfer

import app.log2.info
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.AxisLifecycle
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.IFileTransferCallback
import tv.athena.filetransfer.api.IFileTransferService
import tv.athena.filetransfer.api.UploadInfo
import tv.athena.filetransfer.impl.util.ClientMessageManager

/**
 * Registered as the IFileTransferService implementation. The service's lifecycle start and stop go
 * to ClientMessageManager.init() and ClientMessageManager.unInit().
 */
@ServiceRegister(serviceInterface = IFileTransferService::class)
class FileTransferService : IFileTransferService, AxisLifecycle {

    companion object {}

    override fun init() {
        info("DownloadService", "--------------------FileTransferService init --------------")
        ClientMessageManager.init()
    }

    override fun unInit() {
        ClientMessageManager.unInit()
    }

    /**
     * The callback is nullable and is handed on as received, null included.
     */
    override fun download(info: DownloadInfo, callback: IFileTransferCallback?) = ClientMessageManager.download(info, callback)

    override fun upload(info: UploadInfo, callback: IFileTransferCallback?) = ClientMessageManager.upload(info, callback)

    /**
     * Pause, resume and cancel each make the same control call with a different code, so changing
     * a code changes which action that URL receives.
     */
    override fun pause(url: String) = ClientMessageManager.control(url, 1003)

    override fun resume(url: String) = ClientMessageManager.control(url, 1008)

    override fun cancel(url: String) = ClientMessageManager.control(url, 1004)
}
