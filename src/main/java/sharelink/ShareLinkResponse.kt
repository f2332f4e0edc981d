package sharelink

import com.ai.fly.base.bean.BasicRestResponse
import com.google.gson.annotations.SerializedName

class ShareLinkResponse : BasicRestResponse() {
    data class ShortLinkData(@SerializedName("url")
                             var shortUrl: String? = null,
                             @SerializedName("share_text")
                             var shareText: String? = null)


    /**
     * Gson fills this field by reflection. Absent keys leave shortUrl and shareText null.
     */
    @SerializedName("data")
    var data: ShortLinkData? = null

}
