/*
 * Describes one lock-screen push. Ids and showType come from JSON, and styleType picks which
 * content field (video list, material list or picture-text item) is shown. showed and receivedTime
 * have no @SerializedName, so Gson maps them by field name.
 */
package com.ai.fly.push.lockscreen

import com.google.gson.annotations.SerializedName
import java.io.Serializable

internal data class ScreenPushMsg(
    @SerializedName("msgId")
    var msgId: Long = 0,

    @SerializedName("pushId")
    var pushId: Long = 0,

    @SerializedName("showType")
    var showType: Int = 1,

    // 是否已经显示过
    var showed: Boolean = false,

    // 收到的时间
    var receivedTime: Long = 0,

    @SerializedName("channelType")
    var channelType: String?,

    @SerializedName("styleType")
    var styleType: String,

    @SerializedName("videoPushMsgList")
    var videoPushMsgList: MutableList<VideoPushMsg>? = null,

    @SerializedName("materialPushMsgList")
    var materialPushMsgList: MutableList<MaterialPushMsg>? = null,

    @SerializedName("picTextPushMsg")
    var picTextPushMsg: PicTextPushMsg? = null
) : Serializable {
    /**
     * These are the styleType values that ScreenPushActivity maps to fragments.
     */
    companion object {
        const val STYLE_TYPE_PICTEXT = "picText"
        const val STYLE_TYPE_MATERIAL = "material"
        const val STYLE_TYPE_VIDEO = "video"
    }
}
