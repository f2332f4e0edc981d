package com.dralavo.onlinegallery.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A category of the online gallery. */
class OnlineImageCate(
    @SerializedName("type") var type: String? = null,
    @SerializedName("name") var name: String? = null
) : Serializable
