package encodeconfig

import com.google.gson.annotations.SerializedName

/*
用于控制视频软硬编码以及编码参数

setting: 编码设置
model_list: 使用此设置的机型列表
*/

data class H264SoftEncode(
        @SerializedName("setting")
        var softHard: SoftHard? = null,
        @SerializedName("model_list")
        var modelList: List<String>? = null
)
