/*
 * Holds one video entry of a screen push message's list: its text, cover picture, button text and
 * action.
 */
package com.melvirex.vfly.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class VideoPushMsg(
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
) : Serializable {
    companion object {
        /**
         * Serialized instances can be read back only while this value stays the same.
         */
        private const val serialVersionUID = -82L
    }
}
