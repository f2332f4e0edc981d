package com.dralavo.venus.bean

import com.ai.fly.base.bean.BasicRestResponse
import com.google.gson.annotations.SerializedName

/**
 * Extends BasicRestResponse with a nullable data payload that Gson fills from the data key.
 */
class VenusModelResponse : BasicRestResponse() {
    @SerializedName("data")
    val data: VenusModelData? = null
}
