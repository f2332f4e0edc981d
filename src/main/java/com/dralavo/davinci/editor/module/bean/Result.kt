/*
 * Generic response envelope with a code, an optional message and a payload of type T, which is
 * null until set.
 */
package com.dralavo.davinci.editor.module.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Result<T> : Serializable {

    @SerializedName("code")
    var code: Int = 0

    @SerializedName("msg")
    var msg: String? = null

    @SerializedName("data")
    var data: T? = null

}
