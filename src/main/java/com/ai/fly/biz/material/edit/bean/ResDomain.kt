/*
 * Nullable domain and IP pair, mapped by Gson from JSON keys "domain" and "ip".
 */
package com.ai.fly.biz.material.edit.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ResDomain(
    @SerializedName("domain")
    var domain: String? = null,

    @SerializedName("ip")
    var ip: String? = null
) : Serializable
