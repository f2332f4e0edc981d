package tv.athena.klog.api

/**
 * A log writer; the format variants fill their format with the args.
 */
interface ILog {
    fun info(tag: String, msg: String)

    fun info(tag: String, format: String, vararg args: Any?)

    fun infoLazy(tag: String, message: () -> Any)

    fun debug(tag: String, msg: String)

    fun debug(tag: String, format: String, vararg args: Any?)

    fun verbose(tag: String, format: String, vararg args: Any?)

    fun warn(tag: String, msg: String)

    fun warn(tag: String, format: String, vararg args: Any?)

    fun error(tag: String, msg: String)

    fun error(tag: String, msg: String, tr: Throwable?)

    fun error(tag: String, format: String, tr: Throwable?, vararg args: Any?)

    fun errorLazy(tag: String, message: () -> Any, tr: Throwable?)

    fun setLoggable(loggable: Boolean)
}
