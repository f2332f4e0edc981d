package com.bi.basesdk.util.downloadspeed

/** The download speed (KB/s) over the app's last downloads; 0 until one is measured. */
object DownloadSpeedMonitor {
    private const val KEEP = 10
    private val samples = ArrayDeque<Pair<Long, Long>>()

    /** A finished download of bytes in millis. */
    @JvmStatic
    fun addSample(bytes: Long, millis: Long) { synchronized(samples) {
        if (bytes <= 0 || millis <= 0) return
        samples.addLast(bytes to millis)
        if (samples.size > KEEP) samples.removeFirst()
    } }

    @JvmStatic
    fun getSpeed(): Int = synchronized(samples) {
        val millis = samples.sumOf { it.second }
        if (millis == 0L) 0 else (samples.sumOf { it.first } / 1024 * 1000 / millis).toInt()
    }
}
