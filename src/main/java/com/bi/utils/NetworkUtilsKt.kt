/*
 * Wraps the network availability check so that any thrown error is logged and the result is
 * treated as no network.
 */
package com.bi.utils

import app.log2.errorWithThrowable
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo

fun NetworkUtils.isNetworkAvailable(): Boolean {
    return try {
        isNetworkAvailable(RuntimeInfo.sAppContext)
    } catch (e:Throwable) {
        errorWithThrowable("NetworkUtils", "isNetworkAvailable Error!", e)
        false
    }
}
