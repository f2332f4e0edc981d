/*
 * Task operations keyed by url; removeTask can also delete the task's file.
 */
package api

import app.transfer.FileTransferTask

/** The transfer service's task table. */
interface FileTransferApi {
    fun createTask(task: FileTransferTask)

    fun cancelTask(url: String)

    fun pauseTask(url: String)

    fun resumeTask(url: String)

    fun removeTask(url: String, deleteFile: Boolean)
}
