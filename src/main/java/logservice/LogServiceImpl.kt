/*
 * Registers the log service implementation that exposes the shared log configuration, the log
 * directory and its files, and flush operations. init sets size limits, level and name on the
 * shared config and then starts the task controller. unInit stops the controller.
 */
package logservice

import android.util.Log

import java.io.File

import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.AxisLifecycle
import tv.athena.klog.api.ILogConfig
import tv.athena.klog.api.ILogService
import tv.athena.klog.hide.util.FileModifiedComparator
import tv.athena.klog.hide.util.LogTaskController

import logconfig.LogConfigHolder
import logflush.LogFlushHolder
import app.log2.IntConstants

@ServiceRegister(serviceInterface = ILogService::class)
class LogServiceImpl : ILogService, AxisLifecycle {

    /**
     * Returns the shared config object held by LogConfigHolder.
     */
    override fun config(): ILogConfig {
        return LogConfigHolder.logConfig
    }

    /**
     * Returns the .txt and .zip files in the log directory, ordered by FileModifiedComparator. The
     * result is an empty array when the path is null, the directory is missing, it cannot be
     * listed or no file matches.
     */
    override fun logFiles(): Array<File> {
        var arrayFile = arrayOf<File>()

        // A null log path is replaced with an empty path string.
        val logDir = File(LogConfigHolder.logConfig.logPath() ?: "")
        val dir = if (logDir.exists()) {
            logDir
        } else {
            null
        }

        if (dir != null) {
            //获取日志目录下的所有文件
            val logFiles = dir.listFiles()
            // listFiles returns null when the directory cannot be read, and that case leaves the
            // result empty.
            if (logFiles != null) {
                val fileList = ArrayList<File>()
                for (logFile in logFiles) {
                    if (logFile.name.endsWith(".txt") || logFile.name.endsWith(".zip")) {
                        fileList.add(logFile)
                    }
                }
                if (fileList.isNotEmpty()) {
                    arrayFile = fileList.toTypedArray()
                    try {
                        // If sorting throws, the exception message is only logged, and the array
                        // is returned in whatever order it was left.
                        arrayFile.sortWith(FileModifiedComparator())
                    } catch (e: Exception) {
                        Log.i("LogService", e.message ?: "")
                    }
                }
            }
        }
        return arrayFile
    }

    override fun logDir(): String? {
        return LogConfigHolder.logConfig.logPath()
    }

    override fun flush() {
        // Forwards to the holder's flush with async set to true.
        LogFlushHolder.logFlush.flush(true)
    }

    override fun flushBlocking(timeoutMs: Long) {
        // Delegates the timed blocking flush to the task controller.
        LogTaskController.instance.flushBlocking(timeoutMs)
    }

    override fun init() {
        Log.e("LogService", "------LogService init--------")
        // Configures the shared config in place. 104857600 is 100 × 1024 × 1024 and 4194304 is 4 ×
        // 1024 × 1024, so the total limit is 25 times the single-file limit.
        LogConfigHolder.logConfig
            .totalLogSize(104857600L)
            .logLevel(IntConstants.logLevel())
            .singleLogSize(4194304)
            .logName("KLog")
        // The controller is started only after the config is set.
        LogTaskController.instance.start()
    }

    override fun unInit() {
        LogTaskController.instance.stop()
    }
}
