package filetransfer

import app.log2.info
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.AxisLifecycle
import tv.athena.filetransfer.api.IFileTransferService
import tv.athena.filetransfer.impl.util.a_2

/**
 * Registered as the IFileTransferService implementation. The service's lifecycle start and stop go
 * to a_2.h.d() and a_2.h.i().
 */
@ServiceRegister(serviceInterface = IFileTransferService::class)
class FileTransferService : IFileTransferService, AxisLifecycle {

    companion object

    override fun init() {
        info("DownloadService", "--------------------FileTransferService init --------------")
        a_2.h.d()
    }

    override fun unInit() {
        a_2.h.i()
    }
}
