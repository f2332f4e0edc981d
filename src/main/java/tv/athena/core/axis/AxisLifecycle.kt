package tv.athena.core.axis

/**
 * A service that Axis starts with init() when it first builds it.
 */
interface AxisLifecycle {
    fun init()
    fun unInit()
}
