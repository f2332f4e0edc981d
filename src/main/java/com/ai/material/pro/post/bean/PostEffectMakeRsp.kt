/*
 * Gson response model whose data payload carries the moment id read from the JSON key momid.
 */
package com.ai.material.pro.post.bean

import com.ai.fly.base.bean.BasicRestResponse
import com.google.gson.annotations.SerializedName

class PostEffectMakeRsp : BasicRestResponse() {

    @SerializedName("data")
    var data: Data? = null

    data class Data(
        @SerializedName("momid")
        var momentId: Long
    )
}
