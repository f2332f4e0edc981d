/*
 * Reads string config values from a ConfigMgr and converts them to JSON-parsed objects, ints or
 * longs, falling back to caller defaults. It also notifies per-key listeners when a
 * ConfigChangedEvent reports a change to that key for the stored bssCode. Call init first: it
 * stores bssCode, adds the base URL as a header on the HTTP service config, creates the ConfigMgr
 * and subscribes this object with Sly. Before init, every getter returns its default. Adding,
 * removing and dispatching listeners all share one lock on AppConfig's class.
 */
package tv.athena.config.manager

import app.settings.KeyChangedListener
import log.debug
import log.errorWithThrowable
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import tv.athena.annotation.MessageBinding
import tv.athena.annotation.Scheduler
import tv.athena.config.manager.event.ConfigChangedEvent
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.http.api.IHttpService
import tv.athena.util.JsonParser

object AppConfig {
    var configMgr: ConfigMgr? = null
    private var bssCode: String = ""
    val keyCallbacks = ConcurrentHashMap<String, MutableList<KeyChangedListener>>()

    fun <T> getConfig(key: String, clazz: Class<T>): T? {
        return getConfigValue(key, clazz, null)
    }

    /**
     * Returns defaultValue when there is no manager, when the key is missing, or when parsing
     * throws; a parse failure is logged first.
     */
    fun <T> getConfigValue(key: String, clazz: Class<T>, defaultValue: T?): T? {
        configMgr?.getConfigMap()?.let {
            val value = it[key]
            value?.let {
                try {
                    // Because let is inline, this return exits getConfigValue itself.
                    return JsonParser.fromJson(value, clazz)
                } catch (t: Exception) {
                    errorWithThrowable("AppConfig", "Json Syntax Eception: $key", t)
                }
            }
        }
        return defaultValue
    }

    fun getInt(key: String, i: Int): Int {
        return try {
            // A missing key gives the empty string, whose toInt throws, so i is returned. For
            // example, "42" gives 42, and "4.2" gives i.
            getString(key, "").toInt()
        } catch (t: Throwable) {
            i
        }
    }

    fun getLong(key: String, l: Long): Long {
        return try {
            // Parsing works as in getInt, so a missing or non-numeric value returns l.
            getString(key, "").toLong()
        } catch (t: Throwable) {
            l
        }
    }

    fun getBssCode() = bssCode

    fun getString(key: String, defVal: String): String {
        return configMgr?.getConfigMap()?.get(key) ?: defVal
    }


    fun init(bssCode: String, baseUrl: String) {
        this.bssCode = bssCode
        // The !! throws if Axis has no IHttpService; by then bssCode is stored but configMgr is
        // still unset.
        Axis.getService(IHttpService::class.java)!!.getConfig().addHeader("AppConfig_EnvHost_Key", baseUrl).apply()
        configMgr = ConfigMgr(bssCode)
        // Subscribing comes after configMgr is created, so the getString calls inside
        // onRefreshConfigEvent can read from the manager.
        Sly.subscribe(this)
    }

    fun addConfigListener(key: String, callBack: KeyChangedListener) {
        // The map is concurrent, but check-then-put still needs the lock so that one key never
        // gets two lists. The plain ArrayLists are only changed under this same lock. Adding the
        // same listener twice registers it twice.
        synchronized(AppConfig::class.java) {
            if (keyCallbacks[key] == null) {
                val list = ArrayList<KeyChangedListener>()
                list.add(callBack)
                keyCallbacks[key] = list
            } else {
                keyCallbacks[key]?.add(callBack)
            }
        }
    }

    fun removeConfigListener(key: String, callBack: KeyChangedListener) {
        synchronized(AppConfig::class.java) {
            if (keyCallbacks[key] == null) {
                return
            } else {
                // Removes only the first matching entry, and an emptied list stays in the map.
                keyCallbacks[key]?.remove(callBack)
            }
        }
    }

    @MessageBinding(scheduler = Scheduler.main)
    fun onRefreshConfigEvent(changedEvent: ConfigChangedEvent) {  //监听配置数据变化
        debug("AppConfig", "onRefreshConfigEvent")
        synchronized(AppConfig::class.java) {
            for (waitSaveConfigKey in keyCallbacks.keys) {
                if (changedEvent.hadChanged(bssCode, waitSaveConfigKey)) {
                    // Iterating over a copy lets keyChanged add or remove listeners for this key
                    // without disturbing the loop, since the lock can be taken again by the same
                    // thread.
                    keyCallbacks[waitSaveConfigKey]?.toList()?.forEach {
                        // Passes the current value, or the empty string if the key is now absent.
                        it.keyChanged(getString(waitSaveConfigKey, ""))
                    }
                }
            }
        }
    }
}
