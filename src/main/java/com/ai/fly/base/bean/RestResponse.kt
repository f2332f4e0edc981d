package com.ai.fly.base.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** A PHP answer whose data is of type T. */
@Keep
class RestResponse<T> : BasicRestResponse() {
    @SerializedName("data")
    var data: T? = null
}
