/*
 * Holds a push profile's name and avatar, as a local path and an origin URL, in nullable
 * Gson-mapped fields.
 */
package com.melvirex.vfly.bean

import com.google.gson.annotations.SerializedName

data class PushSimpleUserProfile(
    @SerializedName("name")
    val name: String?,
    @SerializedName("avatarLocalPath")
    val avatarLocalPath: String?,
    @SerializedName("avatarOriginUrl")
    val avatarOriginUrl: String?
)
