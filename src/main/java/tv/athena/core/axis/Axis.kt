/*
 * Hands out one shared instance per service interface, built on its first request and then cached.
 * getService looks in the cache first. On a miss it builds the service under a lock, through the
 * interface's binder class or, failing that, through the class listed in the index resource. It
 * runs init on the service when it is an AxisLifecycle, then caches it.
 */
package tv.athena.core.axis

import tv.athena.annotation.ServiceRegister
import java.util.concurrent.ConcurrentHashMap

/**
 * Service locator: one instance per service interface, built by the interface's `$$AxisBinder`
 * or by the `@ServiceRegister` class that the build lists in [INDEX].
 */
class Axis {
    companion object {
        const val INDEX = "axis-services.txt"
        private val services = ConcurrentHashMap<Class<*>, Any>()

        private val registered: Map<Class<*>, Class<*>> by lazy {
            val loader = Axis::class.java.classLoader!!
            val text = loader.getResourceAsStream(INDEX)?.bufferedReader()?.use { it.readText() } ?: ""
            // Each non-blank line names a class. A class that cannot be loaded or lacks
            // ServiceRegister is skipped, and when two lines name the same interface, toMap keeps
            // the later one.
            text.lines().map { it.trim() }.filter { it.isNotEmpty() }.mapNotNull { name ->
                val impl = try { Class.forName(name, false, loader) } catch (e: Throwable) { null }
                impl?.getAnnotation(ServiceRegister::class.java)?.let { it.serviceInterface.java to impl }
            }.toMap()
        }

        fun <T> getService(clazz: Class<T>): T? {
            services[clazz]?.let { return clazz.cast(it) }
            synchronized(services) {
                services[clazz]?.let { return clazz.cast(it) }
                // A missing service is not cached, so every later call searches again. init runs
                // before the instance is stored, so the unlocked read above never sees an
                // uninitialised service.
                val service = build(clazz) ?: return null
                (service as? AxisLifecycle)?.init()
                services[clazz] = service
                return service
            }
        }

        @Suppress("UNCHECKED_CAST")
        private fun <T> build(clazz: Class<T>): T? {
            val binder = try { Class.forName(clazz.name + "\$\$AxisBinder") } catch (e: ClassNotFoundException) { null }
            if (binder != null) {
                return (binder.getDeclaredConstructor().newInstance() as AxisProvider<T>).buildAxisPoint(clazz)
            }
            val impl = registered[clazz] ?: return null
            // A Kotlin object is reused through its static INSTANCE field; any other class needs a
            // no-argument constructor.
            val instance = impl.declaredFields.firstOrNull { it.name == "INSTANCE" && it.type == impl }
            return (instance?.get(null) ?: impl.getDeclaredConstructor().newInstance()) as T
        }
    }
}
