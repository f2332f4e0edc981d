/*
 * Forwards reports to a static listener settable from Java; reports are dropped while it is null.
 */
package app.report

object ReturnCodeReporter {
    @JvmField
    var reporter: ReturnCodeListener? = null

    @JvmStatic
    fun report(code: Int, uri: String, time: Long, retCode: String) {
        reporter?.reportReturnCode(code, uri, time, retCode)
    }
}
