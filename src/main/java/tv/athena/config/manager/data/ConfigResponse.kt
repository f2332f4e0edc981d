package tv.athena.config.manager.data

import java.io.Serializable

/**
 * The config server's answer for one bssCode, also the content of the cache file.
 */
class ConfigResponse() : Serializable {
    var result: Int = 0
    var configs: MutableMap<String, String> = HashMap()
    var deletes: List<String>? = null
    var extendInfo: Map<String, String>? = null
    var bssCode: String = ""
    var bssMode: String = ""
    var bssVersion: Long = 0L

    /** A copy with its own configs map. */
    constructor(other: ConfigResponse) : this() {
        result = other.result
        configs = HashMap(other.configs)
        deletes = other.deletes
        extendInfo = other.extendInfo
        bssCode = other.bssCode
        bssMode = other.bssMode
        bssVersion = other.bssVersion
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
