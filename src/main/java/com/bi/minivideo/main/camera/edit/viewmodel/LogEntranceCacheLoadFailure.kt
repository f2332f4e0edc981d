package com.bi.minivideo.main.camera.edit.viewmodel

import com.yy.mobile.util.log.MLog

/**
 * Only logs the failure (under the tag of VideoEditViewModel, which is out of the build); entrance observers receive nothing here.
 */
object LogEntranceCacheLoadFailure : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        MLog.error("VideoEditViewModel", "Load Cache Entrance Data Failed!", t)
    }
}
