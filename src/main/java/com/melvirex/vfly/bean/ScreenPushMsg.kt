/*
 * Holds one screen push message, mapped from JSON by Gson and Java-serializable, with its ids,
 * display flags and one content payload chosen by styleType. Local state such as showed and
 * receivedTime sits in the same mutable object.
 */
package com.melvirex.vfly.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

//屏幕单条推送消息
data class ScreenPushMsg(
    @SerializedName("msgId")
    var msgId: Long = 0L,
    @SerializedName("pushId")
    var pushId: Long = 0L,
    @SerializedName("showType")
    var showType: Int = 1,
    var showed: Boolean = false,//是否展示过
    var receivedTime: Long = 0L,//收到时间
    @SerializedName("channelType")
    var channelType: String?,
    @SerializedName("uploadPush")
    var uploadPush: Int = 0,
    @SerializedName("styleType")
    var styleType: String,//下面的内容见的三选一
    @SerializedName("videoPushMsgList")
    var videoPushMsgList: MutableList<VideoPushMsg>? = null,
    @SerializedName("materialPushMsgList")
    var materialPushMsgList: MutableList<MaterialPushMsg>? = null,
    @SerializedName("picTextPushMsg")
    var picTextPushMsg: PicTextPushMsg? = null,

    ) : Serializable {
    companion object {
        /**
         * Java serialization checks this value, so changing it stops earlier serialized messages
         * from being read back.
         */
        private const val serialVersionUID = -32L

        /**
         * Expected styleType values; each one selects which of the three payload fields carries
         * the content.
         */
        const val STYLE_TYPE_VIDEO = "video"
        const val STYLE_TYPE_MATERIAL = "material"
        const val STYLE_TYPE_PICTEXT = "picText"
    }
}
