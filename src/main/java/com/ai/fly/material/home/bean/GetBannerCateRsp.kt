package com.ai.fly.material.home.bean

import androidx.annotation.Keep
import com.ai.fly.base.bean.BasicRestResponse

/** The answer of vfly/getBannerCate: the home banners and categories. */
@Keep
class GetBannerCateRsp : BasicRestResponse() {
    var data: Data? = null

    @Keep
    class Data {
        var banner: List<MaterialBanner>? = null
        var category: List<MaterialCategory>? = null
    }
}
