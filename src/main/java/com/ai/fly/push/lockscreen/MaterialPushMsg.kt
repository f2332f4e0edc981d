/*
 * Holds one material-style lock-screen push item; Gson fills each field from its JSON key, and
 * Serializable lets it travel inside intent extras.
 */
package com.ai.fly.push.lockscreen

import com.google.gson.annotations.SerializedName
import java.io.Serializable

internal data class MaterialPushMsg(
    @SerializedName("title")
    var title: String?,

    @SerializedName("subTitle")
    var subTitle: String?,

    @SerializedName("coverPic")
    var coverPic: String?,

    @SerializedName("btnText")
    var btnText: String?,

    @SerializedName("action")
    var action: String?
) : Serializable
