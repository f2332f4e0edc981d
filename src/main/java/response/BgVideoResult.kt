package response

import com.ai.fly.base.bean.BasicRestResponse
import com.google.gson.annotations.SerializedName

/** The PHP answer to the post of a background video: the id the server gave it. */
class BgVideoResult : BasicRestResponse() {
    @SerializedName("data")
    var data: Data? = null

    data class Data(@SerializedName("bgVideoId") var bgVideoId: Long = 0)
}
