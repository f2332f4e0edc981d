package com.ai.fly.material.home.bean

import androidx.annotation.Keep
import com.ai.fly.base.bean.BasicRestResponse
import com.bi.basesdk.pojo.MaterialItem

/** The answer of vfly/getMaterialList: one page of the home templates. */
@Keep
class GetMaterialListRsp : BasicRestResponse() {
    var data: Data? = null

    @Keep
    class Data {
        /** Set by the caller to the page it asked for. */
        var page: Int = 0
        var totalPage: Int = 0
        var list: List<MaterialItem>? = null
    }
}
