package app.log2

import tv.athena.klog.api.ILog

/**
 * Every method does nothing while logger is null; no message is kept for later.
 */
object Log {
    var logger: ILog? = null

    /**
     * debug log.
     * @param tag tag
     * @param message message
     */
    @JvmStatic
    public fun debug(tag: String, message: String) {
        logger?.d(tag, message)
    }

    /**
     * debug format log.
     * @param tag tag
     * @param format fmt
     * @param args fmt params
     */
    @JvmStatic
    public fun debugf(tag: String, format: String, vararg args: Any?) {
        logger?.d(tag, format, *args)
    }

    /**
     * Info log.
     * @param tag tag
     * @param message message
     */
    @JvmStatic
    public fun info(tag: String, message: String) {
        // Plain info goes through a, while infof uses i.
        logger?.a(tag, message)
    }

    /**
     * Info format log.
     * @param tag tag
     * @param format fmt
     * @param args param
     */
    @JvmStatic
    public fun infof(tag: String, format: String, vararg args: Any?) {
        logger?.i(tag, format, *args)
    }

    /**
     * Info lazy log.
     * @param tag tag
     * @param message message provider
     */
    @JvmStatic
    public fun infoLazy(tag: String, message: () -> Any) {
        // The lambda is passed on unevaluated; with no logger it is never invoked.
        logger?.i(tag, message)
    }

    /**
     * warning log.
     * @param tag tag
     * @param message message
     */
    @JvmStatic
    public fun warn(tag: String, message: String) {
        // Plain warn goes through c, while warnf uses w.
        logger?.c(tag, message)
    }

    /**
     * warning format log.
     * @param tag tag
     * @param format format
     * @param args params
     */
    @JvmStatic
    public fun warnf(tag: String, format: String, vararg args: Any?) {
        logger?.w(tag, format, *args)
    }

    /**
     * error log.
     * @param tag tag
     * @param message message
     */
    @JvmStatic
    public fun error(tag: String, message: String) {
        // Plain error goes through e; the format variants use b.
        logger?.e(tag, message)
    }

    /**
     * error format log.
     * @param tag tag
     * @param format fmt
     * @param args args
     */
    @JvmStatic
    public fun errorf(tag: String, format: String, vararg args: Any?) {
        // Passes null explicitly as the throwable so the first vararg is not taken for it.
        logger?.b(tag, format, null, *args)
    }

    /**
     * lazy error.
     * @param tag tag
     * @param message message provider
     * @param e throwable
     */
    @JvmStatic
    public fun errorLazy(tag: String, message: () -> Any, e: Throwable? = null) {
        // With no logger the message lambda is never invoked.
        logger?.f(tag, message, e)
    }

    /**
     * log with format v level.
     * @param tag tag
     * @param format fmt
     * @param args param
     */
    @JvmStatic
    public fun verbosef(tag: String, format: String, vararg args: Any?) {
        logger?.v(tag, format, *args)
    }

    /**
     * log e level.
     * @param tag tag
     * @param format fmt
     * @param e throwable
     * @param args params
     */
    @JvmStatic
    public fun errorWithThrowable(tag: String, format: String, e: Throwable?, vararg args: Any?) {
        logger?.b(tag, format, e, *args)
    }

    /**
     * Logs the message, leaving the logger's throwable argument at its default.
     */
    @JvmStatic
    public fun debugDefault(tag: String, message: String) {
        // Uses the two-argument f overload with a String message, unlike errorLazy's lambda form.
        logger?.f(tag, message)
    }
}
