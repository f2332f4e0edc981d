/*
 * Notification body for a material item, filled by Gson from JSON and passed around as
 * Serializable. It carries a title, subtitle, cover picture, button text and action.
 */
package com.melvirex.vfly.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 素材通知栏消息体
 *
 */
data class MaterialPushMsg(
        @SerializedName("title") var title: String?,
        @SerializedName("subTitle") var subTitle: String?,
        @SerializedName("coverPic") var coverPic: String?,
        @SerializedName("btnText") var btnText: String?,
        @SerializedName("action") var action: String?
) : Serializable {

    companion object {

        /**
         * Changing this value makes previously serialized instances unreadable.
         */
        private const val serialVersionUID = -18252888542388194L
    }

}
