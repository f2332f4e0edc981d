package com.dralavo.onlinegallery.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** One picture of the online gallery; path, hadDownload, fileLength and mimeType tell where its download is. */
class OnlineImage : Serializable {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("url")
    var url: String? = null

    @SerializedName("thumb")
    var thumb: String? = null

    var path: String? = null
    var hadDownload = false
    var fileLength = 0L
    var mimeType: String? = null
}
