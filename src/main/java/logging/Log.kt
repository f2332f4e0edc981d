/*
 * Top-level functions that forward each call with the same arguments to app.log2, giving code in
 * the logging package short names for debug, info, warn and error lines.
 */
package logging

/* The log facade of app.log2 (LogKt), under this package. */

fun debug(tag: String, message: String) = app.log2.debug(tag, message)
fun debugDefault(tag: String, message: String) = app.log2.debugDefault(tag, message)
fun info(tag: String, message: String) = app.log2.info(tag, message)
fun warn(tag: String, message: String) = app.log2.warn(tag, message)
fun warnf(tag: String, format: String, vararg args: Any?) = app.log2.warnf(tag, format, *args)
fun error(tag: String, message: String) = app.log2.error(tag, message)
/**
 * Passes the format, the throwable and the spread args on as they are; nothing is formatted here.
 */
fun errorWithThrowable(tag: String, format: String, e: Throwable?, vararg args: Any?) =
    app.log2.errorWithThrowable(tag, format, e, *args)
