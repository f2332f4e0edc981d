/*
 * Gson fills it from a banner's JSON; the home tab loads img as its picture and opens action on a
 * tap.
 */
package com.ai.fly.material.home.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** A banner of the home tab. */
@Keep
class MaterialBanner {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("img")
    var img: String? = null

    @SerializedName("action")
    var action: String? = null
}
