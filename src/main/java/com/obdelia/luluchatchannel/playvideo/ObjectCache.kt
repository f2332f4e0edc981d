/*
 * Keeps objects in one process-wide map keyed by string id; putting null is ignored, so an
 * existing entry survives.
 */
package com.obdelia.luluchatchannel.playvideo

import java.util.HashMap

object ObjectCache {
    private val cache = HashMap<String, Any?>()

    fun put(id: String, obj: Any?) {
        obj?.let {
            cache[id] = obj
        }
    }

    fun get(id: String): Any? {
        return cache[id]
    }

    fun remove(id: String) {
        cache.remove(id)
    }
}
