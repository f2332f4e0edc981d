package com.bi.basesdk.pojo

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A template (material) as the PHP server lists it. */
@Keep
class MaterialItem : Serializable {
    @SerializedName("bi_id")
    var biId: String = ""

    @SerializedName("bi_name")
    var biName: String = ""

    @SerializedName("bi_img")
    var biImg: String? = null

    /** The template package (zip) to download. */
    @SerializedName("bi_url")
    var biUrl: String? = null

    /** 2: sharing unlocks the material. */
    @SerializedName("bi_required")
    var biRequired: Int = 0

    @SerializedName("sdk_engine")
    var sdkEngine: Int = 0

    /** 1: the template may go on to the pro editor. */
    @SerializedName("pro_edit")
    var proEdit: Int = 0

    @SerializedName("bi_goods_ext")
    var biGoodsExt: GoodsExt? = null

    /** The pay goods of a pro material. */
    @Keep
    class GoodsExt : Serializable {
        var sku: String? = null
        var id: Long = 0
        var type: Int = 0
    }
}
