/*
 * Parses player statistics into a map, adds the first-frame time and a shortened URL, and routes
 * each record to a normal or an error path. On each path, selected fields can be sent to Firebase
 * as an event, and the full record is added as JSON to that path's in-memory array. The array is
 * uploaded through ReportHelper once it reaches batchSize. Remote video_player_setting flags, read
 * on every call, decide whether each event or upload actually goes out. Routing and flushing are
 * synchronized on this singleton, so adding to and resetting the arrays do not interleave.
 */
package app.videostats

import analytics.Analytics
import android.text.TextUtils
import app.log2.info
import com.ai.fly.base.report.ReportHelper
import com.ai.fly.base.report.ReportType
import com.ai.fly.base.statistic.FirebaseStatistic
import com.ai.fly.video.bean.VideoPlayerSetting
import com.dralavo.config.RemoteConfigCenter
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject
import stats.callback.CompositeStatsCallback
import vod.cache.VodCacheUtils
import java.util.concurrent.ConcurrentHashMap

/**
 * @Description 视频播放统计上报
 */
object VideoStatisticsReporter : CompositeStatsCallback() {

    /**
     * At 1, every routed record reaches the threshold, so each cache is flushed right after it
     * gets an entry.
     */
    const val batchSize = 1
    private var errorLogCache: JSONArray = JSONArray()
    private var normalLogCache: JSONArray = JSONArray()

    override fun onStatistics(url: String, statistics: String, firstFrameMs: String) {
        // Unparseable input returns here, so nothing is logged or routed.
        var stats = VodCacheUtils.parseStatistics(statistics) ?: return
        stats.put("firstFrameMs", firstFrameMs)
        val urlStr = stats["video_url"]
        if (!TextUtils.isEmpty(urlStr)) {
            // URLs longer than 60 characters also get their first 50 characters stored separately;
            // an 80-character URL yields a 50-character video_url_substring. Shorter URLs leave
            // that key absent.
            if (stats["video_url"]?.length ?: 0 > 60) {
                stats["video_url_substring"] = stats["video_url"]?.substring(0, 50) ?: ""
            }
        }

        prepareReport(stats)
        info("ReportVideoLog", "视频链接：${stats["video_url"]}" + "  播放器统计数据：$statistics")
        //日志
        val jsonObject = JSONObject(Gson().toJson(stats))
        routeStatistics(stats, jsonObject)

    }

    private fun prepareReport(statistics: ConcurrentHashMap<String, String>) {
    }


    /**
     * 路由，区分是正常播放和异常播放
     */
    @Synchronized
    private fun routeStatistics(stats: ConcurrentHashMap<String, String>, jsonObject: JSONObject) {
        // A record is normal only if errcode is exactly "10000" and buf_count is missing, empty or
        // "0". A missing errcode, or a buf_count such as "2", goes to the error branch.
        if ("10000" == stats["errcode"] && (TextUtils.isEmpty(stats["buf_count"]) || "0" == stats["buf_count"])) {
//         正常播放和无卡顿下的视频
            reportNormalToFirebase(stats)
            normalLogCache.put(jsonObject)
            if (normalLogCache.length() >= batchSize) {
                flushNormalLogs()
            }
        } else {
            //有卡顿的视频
            reportErrorToFirebase(stats)
            errorLogCache.put(jsonObject)
            if (errorLogCache.length() >= batchSize) {
                // An error record flushes both caches, so any pending normal entry is sent with
                // it.
                flushAll()
            }
        }
    }

    /**
     * One map per path is reused for every event and refilled on each report.
     */
    private var errorFirebaseParams = HashMap<String, String>()
    private var normalFirebaseParams = HashMap<String, String>()

    /**
     * 上报有卡顿的视频日志
     */
    private fun reportErrorToFirebase(stats: ConcurrentHashMap<String, String>) {
        // A null setting or a false flag skips the Firebase event.
        if (getPlayerSetting()?.setting?.uploadErrorVideoLogFireBase == true) {
            copyFirebaseFields(stats, errorFirebaseParams)
            Analytics.getInstance().getService(FirebaseStatistic::class.java)
                ?.onEvent("VideoErrorLog", "", errorFirebaseParams)
        }
    }

    /**
     * 复制上报到firebase的字段
     */
    private fun copyFirebaseFields(stats: ConcurrentHashMap<String, String>, target: HashMap<String, String>) {
        // Clearing first stops fields from the previous record from carrying over. Missing keys
        // become empty strings, so every event carries the same key set.
        target.clear()
        target["video_url"] = stats["video_url"].orEmpty()
        target["errcode"] = stats["errcode"].orEmpty()
        target["sysModel"] = stats["sysModel"].orEmpty()
        target["buf_count"] = stats["buf_count"].orEmpty()
        target["videocodec"] = stats["videocodec"].orEmpty()
        target["fstfrm_cost"] = stats["fstfrm_cost"].orEmpty()
        target["buf_total_time"] = stats["buf_total_time"].orEmpty()
        target["video_url_substring"] = stats["video_url_substring"].orEmpty()
        target["fstfrm_decode_cost"] = stats["fstfrm_decode_cost"].orEmpty()
        target["header_demux_cost"] = stats["header_demux_cost"].orEmpty()
        target["demux_fstfrm__wait_cost"] = stats["demux_fstfrm__wait_cost"].orEmpty()
        target["conn_time"] = stats["conn_time"].orEmpty()
        target["fstfrm_dl_cost"] = stats["fstfrm_dl_cost"].orEmpty()
        target["dl_cost_time_ms"] = stats["dl_cost_time_ms"].orEmpty()
        target["dns_time"] = stats["dns_time"].orEmpty()
        target["fstfrm_demux_cost"] = stats["fstfrm_demux_cost"].orEmpty()
        target["pure_fstfrm_demux_cost"] = stats["pure_fstfrm_demux_cost"].orEmpty()
        target["bitrate"] = stats["bitrate"].orEmpty()
        target["width"] = stats["width"].orEmpty()
        target["height"] = stats["height"].orEmpty()
        target["network"] = stats["network"].orEmpty()
        target["firstFrameMs"] = stats["firstFrameMs"].orEmpty()
        target["play_time"] = stats["play_time"].orEmpty()
    }

    /**
     * 上报正常播放的视频日志
     */
    private fun reportNormalToFirebase(stats: ConcurrentHashMap<String, String>) {
        if (getPlayerSetting()?.setting?.uploadNormalVideoLogFireBase == true) {
            copyFirebaseFields(stats, normalFirebaseParams)
            Analytics.getInstance().getService(FirebaseStatistic::class.java)
                ?.onEvent("VideoNormalLog", "", normalFirebaseParams)
        }
    }

    @Synchronized
    fun flushAll() {
        flushNormalLogs()
        flushErrorLogs()
    }

    @Synchronized
    fun flushNormalLogs() {
        // A non-empty cache is replaced with a new array even when the upload flag is off, so
        // disabled uploads drop records instead of piling them up.
        if (normalLogCache.length() > 0) {
            if (getPlayerSetting()?.setting?.uploadNormalVideoLog == true) {
                // The whole array goes as one JSON string under a single key.
                ReportHelper.report(ReportType.VideoPlayerNormalStatisticsList, ConcurrentHashMap<String, String>().apply {
                    put("VideoPlayerNormalStatisticsList", normalLogCache.toString())
                })
            }
            normalLogCache = JSONArray()
        }
    }

    @Synchronized
    fun flushErrorLogs() {
        if (errorLogCache.length() > 0) {
            if (getPlayerSetting()?.setting?.uploadErrorVideoLog == true) {
                ReportHelper.report(ReportType.VideoPlayerStatistics, ConcurrentHashMap<String, String>().apply {
                    put("VideoPlayerStatisticsList", errorLogCache.toString())
                })
            }
            errorLogCache = JSONArray()
        }
    }

    private fun getPlayerSetting(): VideoPlayerSetting? {
        // Supplies a new VideoPlayerSetting as the default for this key; callers still null-check
        // its setting field.
        return RemoteConfigCenter.getObjectOrDefault(
            "video_player_setting",
            VideoPlayerSetting::class.java, VideoPlayerSetting()
        )
    }
}
