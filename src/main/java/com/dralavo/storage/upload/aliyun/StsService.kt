/*
 * Retrofit interface for the STS call: fetchSts posts an STSReq to "/", and the WUP annotations
 * route it to servant "commui", method "getSTS".
 */
package com.dralavo.storage.upload.aliyun

import com.dralavo.common.ZCOMM.STSReq
import com.dralavo.common.ZCOMM.STSRsp
import com.dralavo.net.wup.converter.WupMethod
import com.dralavo.net.wup.converter.WupResult
import com.dralavo.net.wup.converter.WupServant
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface StsService {
    @WupServant("commui")
    @WupMethod("getSTS")
    @POST("/")
    fun fetchSts(@Body req: STSReq) : Observable<WupResult<STSRsp>>
}
