/*
 * Gson body of the paged effect-list request: the shared base response wraps a "data" object with
 * total counts, the page's items and a page number.
 */
package com.ai.fly.biz.material.edit.localvideoedit.report

import com.ai.fly.base.bean.BasicRestResponse
import com.ai.material.pro.bean.EffectItem
import com.google.gson.annotations.SerializedName

class EffectListResponse : BasicRestResponse() {

    @SerializedName("data")
    val data: EffectListData? = null

    data class EffectListData(
        @SerializedName("totalCount")
        val totalCount:Int=0,
        @SerializedName("totalPageCount")
        val totalPageCount:Int=0,
        @SerializedName("list")
        val list: ArrayList<EffectItem>?=null,
        var page:Int=0
    ) {
        override fun toString(): String =
            "Data(totalCount=$totalCount, totalPageCount=$totalPageCount, list=$list, page=$page)"
    }

}
