/*
 * An ILog decorator that forwards each call to an optional delegate, passing the tag through
 * formatTag so that it carries a calling-thread prefix. With a null delegate every call does
 * nothing. Arguments, throwables and lazy message lambdas are passed on unchanged, so evaluation
 * is left to the delegate. setLoggable is the only method that is not forwarded.
 */
package app.log

import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import tv.athena.klog.api.ILog
import tv.athena.util.RuntimeInfo

class PrefixedLog(
        val delegate: ILog?
) : ILog {
    override fun info(tag: String, msg: String) {
        delegate?.info(formatTag(tag), msg)
    }

    override fun error(tag: String, format: String, tr: Throwable?, vararg args: Any?) {
        delegate?.error(formatTag(tag), format, tr, *args)
    }

    override fun warn(tag: String, msg: String) {
        delegate?.warn(formatTag(tag), msg)
    }

    override fun debug(tag: String, msg: String) {
        delegate?.debug(formatTag(tag), msg)
    }

    override fun error(tag: String, msg: String) {
        delegate?.error(formatTag(tag), msg)
    }

    override fun errorLazy(tag: String, message: () -> Any, tr: Throwable?) {
        delegate?.errorLazy(formatTag(tag), message, tr)
    }

    override fun setLoggable(loggable: Boolean) {
        // Not forwarded to the delegate
    }

    override fun error(tag: String, msg: String, tr: Throwable?) {
        delegate?.error(formatTag(tag), msg, tr)
    }

    override fun info(tag: String, format: String, vararg args: Any?) {
        delegate?.info(formatTag(tag), format, *args)
    }

    /**
     * A null tag becomes an empty tag, so the result is just the prefix, such as "[main-1]".
     * Non-String objects use their class's simple name.
     */
    fun formatTag(obj: Any?): String {
        val tag = when (obj) {
            null -> {
                ""
            }
            is String -> {
                obj
            }
            else -> {
                obj::class.java.simpleName
            }
        }
        // The check matches '[' anywhere, not only a leading prefix, so a tag such as "Net[2]" is
        // returned with no prefix.
        return if (tag.contains('[')) tag else {
            val thread = Thread.currentThread()
            // Only in the main process (RuntimeInfo.isEnabled) does the main thread read "[MainThread]Foo".
            // Otherwise name and id are used, e.g. "[worker-12]Foo".
            val prefix = if (RuntimeInfo.isEnabled && YYTaskExecutor.isMainThread()) {
                "[MainThread]"
            } else {
                "[${thread.name}-${thread.id}]"
            }
            "$prefix$tag"
        }
    }

    override fun verbose(t: String, format: String, vararg args: Any?) {
        delegate?.verbose(formatTag(t), format, *args)
    }

    override fun warn(t: String, format: String, vararg args: Any?) {
        delegate?.warn(formatTag(t), format, *args)
    }

    override fun debug(t: String, format: String, vararg args: Any?) {
        delegate?.debug(formatTag(t), format, * args)
    }

    override fun infoLazy(t: String, message: () -> Any) {
        delegate?.infoLazy(formatTag(t), message)
    }
}
