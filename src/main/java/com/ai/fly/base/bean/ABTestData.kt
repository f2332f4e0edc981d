package com.ai.fly.base.bean

import androidx.annotation.Keep

/** The AB test group of this device (route vfly/ckAbInfo). */
@Keep
class ABTestData {
    var materialShowReportInterval: Int? = null
    var materialShowReportMaxCache: Int? = null
    var userUndertakeTest: Int = 0
    var postMoment: Int = 0
    var inputBeanAdTest: Int = 0
    var videoFlowTest: Int = 0
    var videoWallpaper: Int = 0
}
