/*
 * Holds one sticker read from JSON, with its id, title, image URL and lock value.
 */
package com.dralavo.davinci.editor.module.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class StickerItem : Serializable, MultiItemEntity {

    @SerializedName("id")
    var id: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("url")
    var url: String? = null

    /**
     * Starts at LockType.NONE's value, 0, unless the JSON sets it.
     */
    @SerializedName("bi_required")
    var biRequired: Int = LockType.NONE.biRequired

    var type: Int = 0

    /**
     * Returns type as the list view type, which is 0 unless set.
     */
    override val itemType: Int get() = type
}
