package tv.athena.util

import java.util.concurrent.TimeUnit

/** Time units by name: an [Interval] counts minutes, [Hours] hours. */
object TimeUtils {
    object Interval {
        @JvmStatic
        fun toMillis(minutes: Long): Long = TimeUnit.MINUTES.toMillis(minutes)
    }

    object Hours {
        @JvmStatic
        fun toSeconds(hours: Long): Long = TimeUnit.HOURS.toSeconds(hours)

        @JvmStatic
        fun toMillis(hours: Long): Long = TimeUnit.HOURS.toMillis(hours)
    }
}
