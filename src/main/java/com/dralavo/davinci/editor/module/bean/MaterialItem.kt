/*
 * Holds the URLs for one material configuration, each a nullable string mapped from its JSON key
 * and kept from shrinking.
 */
package com.dralavo.davinci.editor.module.bean

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Keep
class MaterialItem: Serializable {

    @SerializedName("url")
    var url: String? = null

    @SerializedName("bg_url")
    var bgUrl: String? = null

    @SerializedName("mask_url")
    var maskUrl: String? = null
}
