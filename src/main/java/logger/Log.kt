package logger

/* The log facade of app.log2 (LogKt), under this package. */

fun info(tag: String, message: String) = app.log2.info(tag, message)
fun infof(tag: String, format: String, vararg args: Any?) = app.log2.infof(tag, format, *args)
