/*
 * Holds picture-and-text push content, like the material item but without button text; Gson maps
 * each field from its JSON key.
 */
package com.ai.fly.push.lockscreen

import com.google.gson.annotations.SerializedName
import java.io.Serializable

internal data class PicTextPushMsg(
    @SerializedName("title")
    var title: String?,

    @SerializedName("subTitle")
    var subTitle: String?,

    @SerializedName("coverPic")
    var coverPic: String?,

    @SerializedName("action")
    var action: String?
) : Serializable
