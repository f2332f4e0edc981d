/*
 * Notification body for a picture-and-text item, filled by Gson. All four fields are nullable, so
 * keys missing from the JSON stay null.
 */
package com.melvirex.vfly.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 图文通知栏消息体
 *
 */
data class PicTextPushMsg(
        @SerializedName("title") var title: String?,
        @SerializedName("subTitle") var subTitle: String?,
        @SerializedName("coverPic") var coverPic: String?,
        @SerializedName("action") var action: String?
) : Serializable {
    companion object {

        /**
         * Fixed stream version; changing it breaks deserializing older instances.
         */
        private const val serialVersionUID = -9L
    }

}
