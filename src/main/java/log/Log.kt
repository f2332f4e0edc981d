/*
 * Top-level functions that forward each call, arguments unchanged, to the function of the same
 * name in app.log2, so code in this package can log without importing it.
 */
package log

/* The log facade of app.log2 (LogKt), under this package. */

fun debug(tag: String, message: String) = app.log2.debug(tag, message)
fun debugDefault(tag: String, message: String) = app.log2.debugDefault(tag, message)
fun info(tag: String, message: String) = app.log2.info(tag, message)
/**
 * The varargs are spread with * so that app.log2 gets each argument on its own, not one array.
 */
fun infof(tag: String, format: String, vararg args: Any?) = app.log2.infof(tag, format, *args)
fun infoLazy(tag: String, message: () -> Any) = app.log2.infoLazy(tag, message)
fun verbosef(tag: String, format: String, vararg args: Any?) = app.log2.verbosef(tag, format, *args)
fun warn(tag: String, message: String) = app.log2.warn(tag, message)
/**
 * The message lambdas of infoLazy and errorLazy are passed on without being evaluated, so app.log2
 * decides whether the text is built.
 */
fun errorLazy(tag: String, message: () -> Any, e: Throwable? = null) = app.log2.errorLazy(tag, message, e)
fun errorWithThrowable(tag: String, format: String, e: Throwable?, vararg args: Any?) =
    app.log2.errorWithThrowable(tag, format, e, *args)
