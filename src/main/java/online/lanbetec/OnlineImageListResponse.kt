/*
 * A Gson response body whose "data" object maps to imageList, null when absent.
 */
package online.lanbetec

import com.ai.fly.base.bean.BasicRestResponse
import com.google.gson.annotations.SerializedName

class OnlineImageListResponse : BasicRestResponse() {
    @SerializedName("data")
    val imageList: OnlineImageList? = null
}
