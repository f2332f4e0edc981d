package statistic

import analytics.Analytics
import json.JsonUtils

/** The app's event statistics, as the editor's events reach them (through `VeStatisticImpl`). */
class StatisticService private constructor() {
    fun reportEvent(group: String, key: String) = Analytics.getInstance().reportEvent(group, key)

    fun onEvent(key: String) = Analytics.getInstance().onEvent(key)

    /** One event whose parameter [name] carries [params]. */
    fun reportEventParams(key: String, name: String, params: HashMap<String, String>) =
        Analytics.getInstance().reportEvent(key, "", mapOf(name to JsonUtils.toJson(params)))

    companion object {
        private val INSTANCE = StatisticService()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
