/*
 * Supplies AdsServiceImpl to axis when AdsService is requested, building a new instance per call.
 */
package com.dralavo.overseaads

import com.app.ads.AdsServiceImpl
import tv.athena.core.axis.AxisProvider

/** [AdsServiceImpl] 通过 axis 注入 */
class `AdsService$$AxisBinder` : AxisProvider<AdsService> {

    override fun buildAxisPoint(clazz: Class<AdsService>): AdsService {
        return AdsServiceImpl()
    }

}
