package com.dralavo.templatemaker.bean

/** One effect of a custom template, with its text inputs and where its font is. */
class EffectItem(var id: Long = 0, var url: String? = null, var inputList: List<Input>? = null) {
    class Input(var fontName: String? = null, var fontUrl: String? = null, var fontPath: String? = null)

    fun setFontUrl(url: String?) { inputList?.firstOrNull()?.fontUrl = url }

    fun setFontPath(path: String?) { inputList?.firstOrNull()?.fontPath = path }
}
