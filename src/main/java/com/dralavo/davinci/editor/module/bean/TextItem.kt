/*
 * Holds one text style entry with its display text, color, font and background URLs and a cover,
 * all nullable strings from JSON.
 */
package com.dralavo.davinci.editor.module.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class TextItem : Serializable, MultiItemEntity {

    @SerializedName("id")
    var id: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("color")
    var color: String? = null

    @SerializedName("content")
    var content: String? = null

    @SerializedName("font_url")
    var fontUrl: String? = null

    @SerializedName("bg_url")
    var bgUrl: String? = null

    @SerializedName("cover_url")
    var coverUrl: String? = null

    var type: Int = 0

    /**
     * Returns type as the view type that a multi-item list uses, which is 0 unless set.
     */
    override val itemType: Int get() = type
}
