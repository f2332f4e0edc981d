/*
 * Groups the category lists for backgrounds, stickers and text, each read from its own JSON key
 * and null if missing.
 */
package com.dralavo.davinci.editor.module.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

class CategoryResult : Serializable {

    @SerializedName("pics_cate")
    var bgCategory: ArrayList<CategoryItem>? = null

    @SerializedName("stickers_cate")
    var stickerCategory: ArrayList<CategoryItem>? = null

    @SerializedName("text_cate")
    var textCategory: ArrayList<CategoryItem>? = null
}
