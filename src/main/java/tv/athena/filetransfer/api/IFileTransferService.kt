package tv.athena.filetransfer.api

/**
 * The AxisBinder in this package supplies FileTransferService for this interface.
 */
interface IFileTransferService {
    /** Downloads [info] in the transfer process; a download marked continuing resumes its .tmp file. */
    fun download(info: DownloadInfo, callback: IFileTransferCallback?)

    fun upload(info: UploadInfo, callback: IFileTransferCallback?)

    fun pause(url: String)

    fun resume(url: String)

    fun cancel(url: String)
}
