package app.log2

/**
 * Plain vals, not const, so Java reads them through getters on the instance.
 */
object IntConstants {
    val first:Int=1
    val second:Int=2
    val third:Int=3
    val fourth:Int=4
    val fifth:Int=5

    /** The log level in force: everything from verbose in a debug run, else from info. */
    fun logLevel(): Int = if (tv.athena.util.RuntimeInfo.isDebug) first else third
}
