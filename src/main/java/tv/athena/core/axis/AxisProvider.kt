package tv.athena.core.axis

/**
 * Builds the implementation of one service interface; the `<Interface>$$AxisBinder` classes implement it.
 */
interface AxisProvider<T> {
    fun buildAxisPoint(clazz: Class<T>): T
}
