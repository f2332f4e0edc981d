/*
 * Gson-mapped, Serializable holder for a video push's title, subtitle, cover picture, button text
 * and action; every field is nullable and mutable.
 */
package com.ai.fly.push.lockscreen

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class VideoPushMsg(
        @SerializedName("title")
        var title: String?,
        @SerializedName("subTitle")
        var subTitle: String?,
        @SerializedName("coverPic")
        var coverPic: String?,
        @SerializedName("btnText")
        var btnText: String?,
        @SerializedName("action")
        var action: String?
) : Serializable
