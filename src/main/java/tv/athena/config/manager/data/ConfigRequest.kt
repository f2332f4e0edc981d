/*
 * Collects the parameters for one config fetch: fields the caller can set, plus app and device
 * details read once at construction, which toMap flattens into string values.
 */
package tv.athena.config.manager.data

import android.os.Build
import tv.athena.config.manager.AppConfig
import tv.athena.util.MarketUtil
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo
import tv.athena.util.VersionUtil

class ConfigRequest(
    var bssCode: String = AppConfig.getBssCode(),
    var bssVersion: Long = 0L,
    var bssMode: String = "all",
    var extra: String? = "",
    var overrides: Map<String, String>? = null // 字段覆盖，优先级最高
) {
    /**
     * Construction needs RuntimeInfo to already hold an app context, because each !! throws when
     * it is null.
     */
    private val version = VersionUtil.getLocalVersion(RuntimeInfo.getAppContext()!!).getVersionName()
    private val client = "android"
    private val osVersion = Build.VERSION.RELEASE
    private val market = MarketUtil.getMarket(RuntimeInfo.getAppContext()!!)
    private val net = NetworkUtils.getNetworkType(RuntimeInfo.getAppContext()!!)
    val model = Build.MODEL

    /**
     * Each key takes its entry from overrides when one is present and otherwise the object's own
     * value. For example, an override of net set to wifi replaces the detected network type. extra
     * is never put in the map.
     */
    fun toMap(): Map<String, String> {
        return mutableMapOf<String, String>().apply {
            put("bssCode", overrides?.get("bssCode") ?: bssCode)
            put("bssVersion", overrides?.get("bssVersion") ?: bssVersion.toString())
            put("bssMode", overrides?.get("bssMode") ?: bssMode)
            put("version", overrides?.get("version") ?: version)
            put("client", overrides?.get("client") ?: client)
            put("osVersion", overrides?.get("osVersion") ?: osVersion)
            put("market", overrides?.get("market") ?: market)
            put("net", overrides?.get("net") ?: net)
            put("model", overrides?.get("model") ?: model)
        }
    }
}
