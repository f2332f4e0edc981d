/*
 * Keeps one shared, thread-safe map from string keys to factories that create ReservedMarker
 * instances.
 */
package data.result

import java.util.concurrent.ConcurrentHashMap

object RegistryHolder {
    // 内部共享的注册表
    val registry = ConcurrentHashMap<String, () -> ReservedMarker>()
}
