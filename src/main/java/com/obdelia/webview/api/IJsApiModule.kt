package com.obdelia.webview.api

import androidx.annotation.Keep
import app.jsbridge.JsHost

/**
 * Defines an entire module of js invoke through jsbridge
 */
@Keep
interface IJsApiModule {

    /**
     * JS namespace of this module
     */
    fun moduleName(): String

    /**
     * Invoke the specified method
     *
     * @param method the method name
     * @param param the args param
     * @param callback the callback to notify the result
     */
    fun invoke(method: String, param: String, callback: Callback2?, host: JsHost): String

    fun release()

    /**
     * The callback is nullable in invoke, so a module must also be able to answer through invoke's
     * return value.
     */
    interface Callback2 {
        fun invokeCallback(result: String)
    }

    interface Marker
}
