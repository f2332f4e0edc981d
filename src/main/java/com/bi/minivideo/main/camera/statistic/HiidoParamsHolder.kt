/*
 * Wraps one process-wide HiidoParams, and setFrom passes through its remapping setter, so getFrom
 * returns the mapped code rather than the value given.
 */
package com.bi.minivideo.main.camera.statistic

object HiidoParamsHolder {
    private val params = HiidoParams()

    fun getDraftId(): Long {
        return params.draftId
    }

    fun getFrom(): Int {
        return params.from
    }

    fun setDraftId(id: Long) {
        params.draftId = id
    }

    fun setFrom(from: Int) {
        params.from = from
    }
}
