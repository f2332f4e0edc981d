/*
 * A Gson response body whose "data" array maps to cateList, which stays null when absent.
 */
package online.lanbetec

import com.ai.fly.base.bean.BasicRestResponse
import com.google.gson.annotations.SerializedName
import com.dralavo.onlinegallery.bean.OnlineImageCate

class OnlineImageCateResponse : BasicRestResponse() {
    @SerializedName("data")
    val cateList: List<OnlineImageCate>? = null
}
