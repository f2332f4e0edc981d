/*
 * Integer constants 0, 1 and 2 naming scheduler choices, the value type of MessageBinding's
 * scheduler parameter.
 */
package tv.athena.annotation

object Scheduler {
    const val main = 0
    const val io = 1
    const val sync = 2
}
