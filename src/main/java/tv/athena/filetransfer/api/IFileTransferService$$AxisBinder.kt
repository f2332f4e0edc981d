/*
 * Supplies the IFileTransferService implementation for AxisProvider lookups: each buildAxisPoint
 * call constructs a new FileTransferService and ignores the requested class.
 */
package tv.athena.filetransfer.api

import filetransfer.FileTransferService
import tv.athena.core.axis.AxisProvider

class `IFileTransferService$$AxisBinder` : AxisProvider<IFileTransferService> {
    override fun buildAxisPoint(clazz: Class<IFileTransferService>): IFileTransferService {
        return FileTransferService()
    }

}
