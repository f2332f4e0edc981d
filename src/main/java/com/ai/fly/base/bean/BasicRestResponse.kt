package com.ai.fly.base.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** The envelope of every PHP answer: code 0 is success, msg says why not. Subclasses add their data. */
@Keep
open class BasicRestResponse {
    @SerializedName("code")
    var code: Int = -1

    @SerializedName("msg")
    var msg: String? = null
}
