/*
 * Mutable result record holding a code, a message and a payload, each with a default.
 */
package data.result

data class ResultData(
    var code: Int = 0,
    var msg: String = "",
    var data: Any = ""
) {
    companion object
}
