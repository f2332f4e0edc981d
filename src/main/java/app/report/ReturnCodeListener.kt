/*
 * Callback contract that receives a return-code report with code, uri, time and retCode.
 */
package app.report

interface ReturnCodeListener {
    fun reportReturnCode(code: Int, uri: String, time: Long, retCode: String)
}
