package app.transfer

import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.UploadInfo

/**
 * Description: 文件传输任务
 */
data class FileTransferTask(
    var url: String,
    var status: Int = 0,
    var type: Int = 0,
    var downloadInfo: DownloadInfo? = null,
    var uploadInfo: UploadInfo? = null,
)
