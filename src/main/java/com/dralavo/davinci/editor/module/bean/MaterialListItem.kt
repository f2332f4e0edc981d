/*
 * Describes one material list entry with an id, a cover URL and a list of configurations.
 */
package com.dralavo.davinci.editor.module.bean

import androidx.annotation.Keep

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Keep
class MaterialListItem : Serializable, MultiItemEntity {

    @SerializedName("id")
    var id: Int? = 0

    @SerializedName("cover")
    var cover: String? = null

    @SerializedName("conf")
    var conf: List<MaterialConfItem>? = null

    /**
     * Always reports view type 0, whatever the entry holds.
     */
    override val itemType: Int get() = 0
}
