/*
 * Holds one background entry filled by Gson from JSON, and its type field also serves as the
 * list's view type through itemType.
 */
package com.dralavo.davinci.editor.module.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class BgItem : Serializable, MultiItemEntity {

    @SerializedName("id")
    var id: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("cover_url")
    var coverUrl: String? = null

    @SerializedName("bg_url")
    var bgUrl: String? = null

    @SerializedName("mask_url")
    var maskUrl: String? = null

    /**
     * Starts at LockType.NONE's value, 0, unless the JSON sets it.
     */
    @SerializedName("bi_required")
    var biRequired: Int = LockType.NONE.biRequired

    var type: Int = 0

    var localUrl: String? = null

    override val itemType: Int get() = type
}
