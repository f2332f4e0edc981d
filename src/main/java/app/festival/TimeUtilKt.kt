/*
 * Holds time-unit constants and formats the time remaining until a target instant as days, hours
 * and minutes.
 */
package app.festival

const val MILLIS_PER_DAY = (24 * 60 * 60 * 1000).toLong() // 一天的毫秒数
const val MILLIS_PER_HOUR = (60 * 60 * 1000).toLong() // 一小时的毫秒数
const val MILLIS_PER_MINUTE = (60 * 1000).toLong() // 一分钟的毫秒数

/**
 * Truncating division drops seconds. A diff of 90,061,000 ms gives "1 Days 1h 1m". A past target
 * makes every part negative: -90,061,000 gives "-1 Days -1h -1m".
 */
fun formatCountdown(targetTime: Long): String {
    val currentTimeMillis = System.currentTimeMillis()
    val diff = targetTime - currentTimeMillis

    val days = diff / MILLIS_PER_DAY
    val daysRemainder = diff % MILLIS_PER_DAY

    val hours = daysRemainder / MILLIS_PER_HOUR
    val hoursRemainder = daysRemainder % MILLIS_PER_HOUR

    val minutes = hoursRemainder / MILLIS_PER_MINUTE
    return String.format("%d Days %dh %dm", days, hours, minutes)
}
