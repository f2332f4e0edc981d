package tv.athena.klog.api

import java.io.File

interface ILogService {
    fun config(): ILogConfig

    /** Log files (.txt and .zip), newest first. */
    fun logFiles(): Array<File>

    fun getLogFiles(): Array<File>? = logFiles()

    fun logDir(): String?

    fun flush()

    /** Writes out what is queued, waiting at most [timeoutMs]. */
    fun flushBlocking(timeoutMs: Long)
}
