package app.log

import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import tv.athena.klog.api.ILog
import tv.athena.util.RuntimeInfo

/**
 * Wraps another ILog and prefixes each tag with the calling thread. With a null delegate every
 * call does nothing.
 */
class PrefixedLog(
        val delegate: ILog?
) : ILog {
    override fun a(tag: String, msg: String) {
        delegate?.a(formatTag(tag), msg)
    }

    override fun b(tag: String, format: String, tr: Throwable?, vararg args: Any?) {
        delegate?.b(formatTag(tag), format, tr, *args)
    }

    override fun c(tag: String, msg: String) {
        delegate?.c(formatTag(tag), msg)
    }

    override fun d(tag: String, msg: String) {
        delegate?.d(formatTag(tag), msg)
    }

    override fun e(tag: String, msg: String) {
        delegate?.e(formatTag(tag), msg)
    }

    override fun f(tag: String, message: () -> Any, tr: Throwable?) {
        delegate?.f(formatTag(tag), message, tr)
    }

    override fun g(loggable: Boolean) {
        // Not forwarded to the delegate
    }

    override fun h(tag: String, msg: String, tr: Throwable?) {
        delegate?.h(formatTag(tag), msg, tr)
    }

    override fun i(tag: String, format: String, vararg args: Any?) {
        delegate?.i(formatTag(tag), format, *args)
    }

    fun formatTag(obj: Any?): String {
        val tag = when (obj) {
            null -> {
                ""
            }
            is String -> {
                obj
            }
            else -> {
                // Non-string objects are tagged by their class's simple name; null gives an empty
                // tag.
                obj::class.java.simpleName
            }
        }
        // A tag already containing '[' counts as prefixed and is left as is, so wrapping twice
        // does not stack prefixes.
        return if (tag.contains('[')) tag else {
            val thread = Thread.currentThread()
            // Only when RuntimeInfo.e is set does the main thread read "[MainThread]Foo".
            // Otherwise name and id are used, e.g. "[worker-12]Foo".
            val prefix = if (RuntimeInfo.e && YYTaskExecutor.isMainThread()) {
                "[MainThread]"
            } else {
                "[${thread.name}-${thread.id}]"
            }
            "$prefix$tag"
        }
    }

    override fun v(t: String, format: String, vararg args: Any?) {
        delegate?.v(formatTag(t), format, *args)
    }

    override fun w(t: String, format: String, vararg args: Any?) {
        delegate?.w(formatTag(t), format, *args)
    }

    override fun d(t: String, format: String, vararg args: Any?) {
        delegate?.d(formatTag(t), format, * args)
    }

    override fun i(t: String, message: () -> Any) {
        delegate?.i(formatTag(t), message)
    }
}
