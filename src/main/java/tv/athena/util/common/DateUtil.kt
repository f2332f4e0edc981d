package tv.athena.util.common

import java.text.SimpleDateFormat

object DateUtil {
    /** The time in ms that [text] names in [format], or -1 when it doesn't parse. */
    @JvmStatic
    fun parseTime(text: String?, format: SimpleDateFormat): Long = try {
        format.parse(text ?: "")?.time ?: -1L
    } catch (e: Exception) {
        -1L
    }
}
