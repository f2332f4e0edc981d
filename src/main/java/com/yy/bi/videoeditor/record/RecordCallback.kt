/*
 * Callback reporting whether an operation such as GIF export succeeded or failed.
 */
package com.yy.bi.videoeditor.record

interface RecordCallback {
    fun onSuccess()
    fun onError(code: Int, msg: String)
}
