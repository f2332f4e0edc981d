package com.ai.fly.material.home.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** A template category (tab) of the home tab. */
@Keep
class MaterialCategory {
    @SerializedName("type")
    var type: String? = null

    @SerializedName("name")
    var name: String? = null
}
