package com.dralavo.config

import app.settings.KeyChangedListener
import com.dralavo.config.callback.ConfigChangeCallback
import tv.athena.config.manager.AppConfig

/**
 * Typed reads of the remote config that [AppConfig] fetches and caches, and change listeners per
 * key.
 */
object RemoteConfigCenter {
    private val adapters = HashMap<Pair<String, ConfigChangeCallback>, KeyChangedListener>()

    @JvmStatic
    val instance: RemoteConfigCenter
        get() = this

    @JvmStatic
    fun getString(key: String, def: String): String = AppConfig.getString(key, def)

    @JvmStatic
    fun getBoolean(key: String, def: Boolean): Boolean =
        AppConfig.getString(key, "").trim().lowercase().let {
            when (it) {
                "true", "1" -> true
                "false", "0" -> false
                else -> def
            }
        }

    @JvmStatic
    fun <T> getObject(key: String, clazz: Class<T>): T? = AppConfig.getConfig(key, clazz)

    @JvmStatic
    fun <T> getObjectOrDefault(key: String, clazz: Class<T>, def: T): T = AppConfig.getConfigValue(key, clazz, def) ?: def

    @JvmStatic
    fun addListener(key: String, callback: ConfigChangeCallback) {
        val listener = synchronized(adapters) {
            adapters.getOrPut(key to callback) {
                object : KeyChangedListener {
                    override fun keyChanged(value: String) = callback.keyChanged(value)
                }
            }
        }
        AppConfig.addConfigListener(key, listener)
    }

    @JvmStatic
    fun removeListener(key: String, callback: ConfigChangeCallback) {
        val listener = synchronized(adapters) { adapters.remove(key to callback) } ?: return
        AppConfig.removeConfigListener(key, listener)
    }
}
