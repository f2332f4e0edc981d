/*
 * Gson body of the category request; the JSON "data" array fills categories, which stays null when
 * absent.
 */
package com.ai.fly.biz.material.edit.localvideoedit.report

import com.ai.material.pro.bean.EffectCategory
import com.google.gson.annotations.SerializedName

data class EffectCategoryResponse(
    @SerializedName("data")
    val categories: ArrayList<EffectCategory>? = null
) {
    override fun toString(): String = "GetEffectCategoryRsp(data=$categories)"
}
