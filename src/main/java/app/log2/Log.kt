package app.log2

import tv.athena.klog.api.ILog

/**
 * The log facade (Java: LogKt). Every method does nothing while logger is null; no message is kept for later.
 */
var logger: ILog? = null

    /**
     * debug log.
     * @param tag tag
     * @param message message
     */
    public fun debug(tag: String, message: String) {
        logger?.debug(tag, message)
    }

    /**
     * debug format log.
     * @param tag tag
     * @param format fmt
     * @param args fmt params
     */
    public fun debugf(tag: String, format: String, vararg args: Any?) {
        logger?.debug(tag, format, *args)
    }

    /**
     * Info log.
     * @param tag tag
     * @param message message
     */
    public fun info(tag: String, message: String) {
        logger?.info(tag, message)
    }

    /**
     * Info format log.
     * @param tag tag
     * @param format fmt
     * @param args param
     */
    public fun infof(tag: String, format: String, vararg args: Any?) {
        logger?.info(tag, format, *args)
    }

    /**
     * Info lazy log.
     * @param tag tag
     * @param message message provider
     */
    public fun infoLazy(tag: String, message: () -> Any) {
        // The lambda is passed on unevaluated; with no logger it is never invoked.
        logger?.infoLazy(tag, message)
    }

    /**
     * warning log.
     * @param tag tag
     * @param message message
     */
    public fun warn(tag: String, message: String) {
        logger?.warn(tag, message)
    }

    /**
     * warning format log.
     * @param tag tag
     * @param format format
     * @param args params
     */
    public fun warnf(tag: String, format: String, vararg args: Any?) {
        logger?.warn(tag, format, *args)
    }

    /**
     * error log.
     * @param tag tag
     * @param message message
     */
    public fun error(tag: String, message: String) {
        logger?.error(tag, message)
    }

    /**
     * error format log.
     * @param tag tag
     * @param format fmt
     * @param args args
     */
    public fun errorf(tag: String, format: String, vararg args: Any?) {
        // Passes null explicitly as the throwable so the first vararg is not taken for it.
        logger?.error(tag, format, null, *args)
    }

    /**
     * lazy error.
     * @param tag tag
     * @param message message provider
     * @param e throwable
     */
    public fun errorLazy(tag: String, message: () -> Any, e: Throwable? = null) {
        // With no logger the message lambda is never invoked.
        logger?.errorLazy(tag, message, e)
    }

    /**
     * log with format v level.
     * @param tag tag
     * @param format fmt
     * @param args param
     */
    public fun verbosef(tag: String, format: String, vararg args: Any?) {
        logger?.verbose(tag, format, *args)
    }

    /**
     * log e level.
     * @param tag tag
     * @param format fmt
     * @param e throwable
     * @param args params
     */
    public fun errorWithThrowable(tag: String, format: String, e: Throwable?, vararg args: Any?) {
        logger?.error(tag, format, e, *args)
    }

    /**
     * Logs the message, leaving the logger's throwable argument at its default.
     */
    public fun debugDefault(tag: String, message: String) {
        logger?.debug(tag, message)
    }

    /**
     * verbose log.
     */
    fun verbose(tag: String, message: String) {
    logger?.verbose(tag, message)
    }
