package com.ai.fly.pay.inapp.banner

import com.google.gson.annotations.SerializedName

/**
 * A video of the subscription page's header banner.
 */
data class Video(
    @SerializedName("url") var url: String? = null,
    @SerializedName("cover") var cover: String? = null
) : java.io.Serializable
