package tv.athena.filetransfer.api

/**
 * The AxisBinder in this package supplies FileTransferService for this interface.
 */
interface IFileTransferService
