package com.bi.basesdk.data

import java.util.concurrent.ConcurrentHashMap

/** Objects kept for the app's run by class and key, as the record-edit view model loads its entrances; nothing puts any yet. */
class DataCache private constructor() {
    private val maps = ConcurrentHashMap<Class<*>, Map<String, Any>>()

    /** The kept objects of [type] by key (the flag, true at the one caller, is not used). */
    @Suppress("UNCHECKED_CAST")
    fun <T> loadMap(type: Class<T>, flag: Boolean): Map<String, T> = (maps[type] ?: emptyMap<String, Any>()) as Map<String, T>

    companion object {
        private val instance = DataCache()

        @JvmStatic
        fun getInstance() = instance
    }
}
