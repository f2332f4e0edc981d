/*
 * Mutable result holder; it defaults to code 0 with empty message and data.
 */
package com.obdelia.webview.bean

import androidx.annotation.Keep

@Keep
data class ResultData(
        var code: Int = 0,
        var msg: String = "",
        var data: Any = ""
)
