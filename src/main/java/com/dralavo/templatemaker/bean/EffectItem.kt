package com.dralavo.templatemaker.bean

/**
 * One effect of a custom template or of the maker's effect panel: id, category type, cover, zip URL (videoSource) and
 * text inputs; the panel keeps its download state (-1 none, 0 loading, 1 done, 2 failed) and zip path, and its font's.
 */
class EffectItem(var id: Int = 0, var type: String? = null, var effImg: String? = null, var videoSource: String? = null, var inputList: List<Input>? = null) {
    class Input(var fontName: String? = null)

    @Transient var effType: String = ""
    @Transient var status = -1
    @Transient var effectZipPath: String? = null
    @Transient var fontStatus = 0
    @Transient var fontUrl: String? = null
    @Transient var fontPath: String? = null
}
