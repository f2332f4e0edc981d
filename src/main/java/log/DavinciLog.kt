/*
 * Passes the image handlers' warnings, errors and default debug lines straight to logging.Logger,
 * with the tag unchanged.
 */
package log

/** The image handlers' log, on [logging.Logger]. */
object DavinciLog {
    @JvmStatic
    fun w(tag: String, msg: String) = logging.Logger.warn(tag, msg)

    @JvmStatic
    fun e(tag: String, msg: String, tr: Throwable? = null) = logging.Logger.e(tag, msg, tr)

    @JvmStatic
    fun debugDefault(tag: String, msg: String) = logging.Logger.debugDefault(tag, msg)
}
