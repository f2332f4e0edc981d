/*
 * Receives the info, verbose and error calls that Logger forwards once a sink is set.
 */
package logging

interface ILogSink {

    fun i(tag: String, format: String, vararg args: Any?)

    fun v(tag: String, format: String, vararg args: Any?)

    fun error(tag: String, format: String, e: Throwable?, vararg args: Any)
}
