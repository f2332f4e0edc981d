/*
 * Describes one location request whose RxJava Observable emits a RestResponse wrapping a possibly
 * null LocationRsp.
 */
package com.ai.fly.biz.main

import androidx.annotation.Keep

import com.ai.fly.base.bean.LocationRsp
import com.ai.fly.base.bean.RestResponse

import io.reactivex.Observable

@Keep
interface LocationService {

    fun getLocation(): Observable<RestResponse<LocationRsp?>>
}
