/*
 * Holds a host name and a list of IP addresses, filled by Gson from the "host" and "ip_list" JSON
 * fields.
 */
package com.ai.fly.config

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class HiidoHostConfig(
    @SerializedName("host")
    var host: String? = null,

    @SerializedName("ip_list")
    var ipList: List<String>? = null
) : Serializable {

    companion object {
        const val Key = "hiido_host"
    }
}
