package com.bi.basesdk.http

/** Whether the app's HTTP clients ask for HTTP/2 (OkHttp's default) or keep to HTTP/1.1. */
object ProtocolConfig {
    @JvmField
    var useHttp2 = true
}
