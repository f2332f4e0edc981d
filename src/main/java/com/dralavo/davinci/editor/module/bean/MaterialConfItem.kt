/*
 * Pairs an integer type with a MaterialItem conf, and @Keep stops code shrinking from removing or
 * renaming the class.
 */
package com.dralavo.davinci.editor.module.bean

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Keep
class MaterialConfItem: Serializable {

    @SerializedName("type")
    var type = 0

    /**
     * 配置
     */
    @SerializedName("conf")
    var conf: MaterialItem? = null
}
