package com.bi.baseapi.service.protocol

import androidx.annotation.IntDef

/** The app's long-lived server connection; its status codes are what ServiceStatusChangedEvent carries. */
interface IProtocolService {

    @IntDef(STATUS_DISCONNECTED, STATUS_CONNECTING, STATUS_CONNECTED)
    @Retention(AnnotationRetention.SOURCE)
    annotation class Status

    companion object {
        const val STATUS_DISCONNECTED = 0
        const val STATUS_CONNECTING = 1
        const val STATUS_CONNECTED = 2
    }
}
