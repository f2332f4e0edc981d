/*
 * Holds one page of online images as Gson reads it; page has no SerializedName, so Gson maps it by
 * its field name.
 */
package online.lanbetec

import com.google.gson.annotations.SerializedName
import com.dralavo.onlinegallery.bean.OnlineImage

data class OnlineImageList(
    @SerializedName(value = "totalCount") private val totalCount: Int,
    @SerializedName(value = "totalPageCount") val totalPageCount: Int,
    @SerializedName(value = "list") val list: ArrayList<OnlineImage>?,
    var page: Int
)
