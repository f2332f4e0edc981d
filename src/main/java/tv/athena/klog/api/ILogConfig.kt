package tv.athena.klog.api

/**
 * Log settings, set in a chain and put in force by [apply].
 */
interface ILogConfig {
    fun logPath(dir: String): ILogConfig?

    fun logPath(): String?

    fun logLevel(level: Int): ILogConfig

    fun totalLogSize(size: Long): ILogConfig

    fun singleLogSize(size: Int): ILogConfig

    fun logName(name: String): ILogConfig

    fun processTag(tag: String): ILogConfig

    fun apply()
}
