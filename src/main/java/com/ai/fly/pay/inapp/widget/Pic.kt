package com.ai.fly.pay.inapp.widget

import com.google.gson.annotations.SerializedName

/**
 * A picture of the goods' banner.
 */
data class Pic(
    @SerializedName("cover") var cover: String? = null,
    @SerializedName("title") var title: String? = null
) : java.io.Serializable
