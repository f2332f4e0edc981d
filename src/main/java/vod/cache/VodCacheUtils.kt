package vod.cache

import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/** Reads the player's statistics of one playback. */
object VodCacheUtils {
    /** The statistics, a JSON object of names to values, as strings; null when it cannot be read. */
    fun parseStatistics(statistics: String?): ConcurrentHashMap<String, String>? {
        if (statistics.isNullOrEmpty()) return null
        return try {
            val json = JSONObject(statistics)
            ConcurrentHashMap<String, String>().apply { json.keys().forEach { put(it, json.optString(it)) } }
        } catch (e: Exception) {
            null
        }
    }
}
