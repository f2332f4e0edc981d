/*
 * Holds the configuration of one bssCode and refreshes it first from the local cache, then from
 * the remote fetcher, tracking progress in an integer state. Each successful load is merged into
 * the single shared response. The key-level differences are posted as a ConfigChangedEvent, and a
 * remote result is also written back to the cache. Refreshes start on construction and on
 * RefreshConfigEvent messages, and lastRefreshTime throttles them.
 */
package tv.athena.config.manager.data

import android.os.SystemClock
import log.debug
import log.info
import log.infof
import java.util.Arrays
import java.util.LinkedList
import tv.athena.annotation.MessageBinding
import tv.athena.config.manager.event.ConfigChangedEvent
import tv.athena.config.manager.event.RefreshConfigEvent
import tv.athena.core.sly.Sly
import tv.athena.util.TimeUtils

/**
 * 配置提供器
 *
 */
internal class ConfigDataProvider(var bssCode: String, var stateListener: StateListener?) {

    /**
     * Shared, mutable result that getConfigs exposes; mergeResponse overwrites its fields in
     * place.
     */
    private val response = ConfigResponse()
    private var bssMode = ""
    private var extendInfo: Map<String, String>? = null
    private val cacheSource: ConfigFetcher = ConfigCacheSource()
    val remoteSource: ConfigFetcher = ConfigFetcherImpl()

    private var lastRefreshTime = 0L

    private var state = NONE

    /**
     * Subscribing registers onRefreshConfigEvent with Sly. The first refresh runs while state is
     * NONE and lastRefreshTime is 0, so it starts with the cache.
     */
    init {
        response.bssCode = bssCode
        refreshIfAllowed()
        Sly.subscribe(this)
    }

    @Synchronized
    private fun mergeResponse(configResponse: ConfigResponse) {
        //备份
        val oldValue = ConfigResponse(response)

        // The copy taken just before is the baseline for the diff, so it must be made before these
        // fields are overwritten.
        response.run {
            result = configResponse.result
            configs = configResponse.configs
            deletes = configResponse.deletes
            extendInfo = configResponse.extendInfo
            bssCode = configResponse.bssCode
            bssMode = configResponse.bssMode
            bssVersion = configResponse.bssVersion
        }

        notifyChangedConfigs(oldValue, response)
    }

    fun getConfigs(): Map<String, String> {
        return response.configs
    }

    @Synchronized
    private fun notifyChangedConfigs(
        oldList: ConfigResponse,
        newList: ConfigResponse
    ) {
        val oldValue: MutableMap<String, String> = oldList.configs
        val newValue: Map<String, String> = newList.configs

        val changeKeys: MutableList<String> = LinkedList()

        // Collects keys that are new or whose value changed; for old {a=1,b=2} and new
        // {a=1,b=3,c=4} this gives b and c.
        newValue.forEach { item ->
            if (item.value != oldValue[item.key]) {
                changeKeys.add(item.key)
            }
        }

        // Keys present only in the old map count as removals; for old {a=1} and new {} this adds
        // a.
        val deleteKeys: MutableSet<String> = oldValue.keys.toMutableSet()
        deleteKeys.removeAll(newValue.keys)
        deleteKeys.forEach {
            infof(
                "AppConfig",
                " Config Removed! Key %s ",
                it
            )
        }
        changeKeys.addAll(deleteKeys)

        if (changeKeys.isEmpty()) {
            info("AppConfig", " Config update! But no configs changed!")
        } else {
            info(
                "AppConfig",
                "Config update! changedKeys  " + Arrays.toString(changeKeys.toTypedArray())
            )
            Sly.postMessage(ConfigChangedEvent(bssCode, changeKeys))
        }
    }

    internal fun refreshIfAllowed() {
        // Calls closer together than TimeUtils.Interval.toMillis(1L) milliseconds are dropped, and
        // only calls that pass the check update lastRefreshTime.
        if (SystemClock.elapsedRealtime() - lastRefreshTime < TimeUtils.Interval.toMillis(1L)) {
            info("AppConfig", "refresh too frequently! ")
            return
        } else {
            lastRefreshTime = SystemClock.elapsedRealtime()
        }
        when {
            state == NONE -> requestCacheConfig()
            // a finished or failed remote request allows a new one
            state > REMOTE_REQUEST -> requestCloudConfig("all")
            else -> info(
                "AppConfig",
                "state invalid! is requesting, Status: " + state
            )
        }
    }


    /**
     * CACHE_REQUEST is assigned directly, so the stateListener is not told about it. Either
     * outcome then continues to a full remote request, after CACHE_SUCCESS or RESET.
     */
    open fun requestCacheConfig() {
        info("AppConfig", "request Cache config Start: $bssCode")

        state = CACHE_REQUEST

        cacheSource.getConfigs(ConfigRequest().apply {
            this.bssCode = this@ConfigDataProvider.bssCode
            this.bssVersion = 0L
            this.extra = this@ConfigDataProvider.bssMode
            this.overrides = extendInfo
        }, {
            mergeResponse(it)
            setState(CACHE_SUCCESS)
            debug(
                "AppConfig",
                "request cache config Success: $bssCode "
            )

            requestCloudConfig("all")
        }, {
            debug(
                "AppConfig",
                "request cache config Failed: $bssCode  ${it ?: ""}"
            )
            resetAndRefresh()

        })
    }

    private fun resetAndRefresh() {
        setState(RESET)
        requestCloudConfig("all")
    }

    private fun requestCloudConfig(fetchMode: String) {
        info(
            "AppConfig",
            "request cloud config Start: $bssCode Mode: $fetchMode"
        )

        val request = ConfigRequest().apply {
            this.extra = this@ConfigDataProvider.bssMode
            this.overrides = extendInfo

            this.bssCode = this@ConfigDataProvider.bssCode
            // After a cache hit this sends the cached version; otherwise it sends whatever the
            // shared response already holds.
            this.bssVersion = response.bssVersion
            this.bssMode = fetchMode
        }

        state = REMOTE_REQUEST
        remoteSource.getConfigs(request, {
            mergeResponse(it)
            // The merged shared response, not the raw remote one, is what gets cached.
            cacheSource.updateConfigs(response)
            setState(REMOTE_SUCCESS)
            debug(
                "AppConfig",
                "request cloud config Success: $bssCode "
            )
        }, {
            debug(
                "AppConfig",
                "request cloud config Failed: ${it ?: ""}"
            )
            onRefreshFailed()
        })
    }

    @MessageBinding
    fun onRefreshConfigEvent(refreshConfigEvent: RefreshConfigEvent) {
        info("AppConfig", "receive RefreshConfigEvent! ")
        refreshIfAllowed()
    }

    private fun onRefreshFailed() {
        // Clearing the timestamp lets the next refreshIfAllowed call pass the interval check.
        // FAILED is greater than REMOTE_REQUEST, so that call retries remotely.
        lastRefreshTime = 0L
        setState(FAILED)
    }

    private fun setState(state: Int) {
        this.state = state
        stateListener?.onStateChanged(state)
    }

    companion object {
        /**
         * The order of these values matters: refreshIfAllowed treats anything above REMOTE_REQUEST
         * (REMOTE_SUCCESS, FAILED) as finished and NONE as not started.
         */
        const val NONE = 0
        const val CACHE_REQUEST = 1
        const val CACHE_SUCCESS = 2
        const val RESET = 3
        const val REMOTE_REQUEST = 4
        const val REMOTE_SUCCESS = 5
        const val FAILED = 6


    }

    interface StateListener {
        fun onStateChanged(state: Int)
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class ProviderMarker

}
