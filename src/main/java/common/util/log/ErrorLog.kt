package common.util.log

import com.dralavo.log.Logger2

/** Error lines with a format, written through [Logger2]. */
object ErrorLog {
    @JvmStatic
    fun error(tag: String?, tr: Throwable?, format: String, vararg args: Any?) =
        Logger2.error(tag, String.format(format, *args), tr)
}
