package com.ai.fly.base.bean

import androidx.annotation.Keep

/** Where the caller is, as the location server sees it. */
@Keep
class LocationRsp {
    var countryName: String? = null
    var regionName: String? = null
    var cityName: String? = null
}
