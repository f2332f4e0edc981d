package logconfig

import tv.athena.klog.api.ILogConfig

/**
 * The log settings in force; the writer (LogTaskController) reads them on each write.
 */
object LogConfigHolder {
    @Volatile var logLevel = 3
    /**
     * The defaults are 100 MiB (104857600 bytes) in total and 4 MiB (4194304 bytes) for each file.
     */
    @Volatile var totalLogSize = 100L * 1024 * 1024
    @Volatile var singleLogSize = 4 * 1024 * 1024
    @Volatile var logName = "KLog"
    @Volatile var processTag = ""
    @Volatile private var path: String? = null

    /**
     * A builder-style ILogConfig whose setters write the shared fields at once and return the same
     * object, so calls can be chained.
     */
    val logConfig: ILogConfig = object : ILogConfig {
        private var pendingPath: String? = null
        // The directory is only staged here: logPath() keeps returning the old path, or null,
        // until apply() is called.
        override fun logPath(dir: String): ILogConfig? = also { pendingPath = dir }
        override fun logPath(): String? = path
        override fun logLevel(level: Int): ILogConfig = also { logLevel = level }
        override fun totalLogSize(size: Long): ILogConfig = also { totalLogSize = size }
        override fun singleLogSize(size: Int): ILogConfig = also { singleLogSize = size }
        override fun logName(name: String): ILogConfig = also { logName = name }
        override fun processTag(tag: String): ILogConfig = also { processTag = tag }
        // With no staged directory, path stays as it was; calling apply again sets the same staged
        // directory once more.
        override fun apply() {
            pendingPath?.let { path = it }
        }
    }
}
