package applog

import com.dralavo.log.Logger2

/** Tagged app log calls under the name some callers import, written through [Logger2]. */
object AppLog {
    @JvmStatic
    fun info(tag: String?, msg: String?) = Logger2.info(tag, msg)

    @JvmStatic
    fun i(tag: String?, msg: String?) = Logger2.info(tag, msg)

    @JvmStatic
    fun debug(tag: String?, msg: String?) = Logger2.debug(tag, msg)
}
