package com.dralavo.templatemaker.bean

/** A page of a category's effects for the maker's effect panel: the effects, the page asked and the pages in all. */
class GetEffectListByCateRsp(var code: Int = 0, var msg: String? = null, var data: Data? = null) {
    class Data(var list: MutableList<EffectItem>? = null, var page: Int = 0, var totalPageCount: Int = 0)
}
