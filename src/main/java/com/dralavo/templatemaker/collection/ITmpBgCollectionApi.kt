/*
 * Declares one Retrofit POST to the root path; its WUP method and servant annotations route it to
 * getCompositeMom on vfui, taking a CompositeMomReq body and emitting one wrapped CompositeMomRsp.
 */
package com.dralavo.templatemaker.collection

import com.ai.fly.base.wup.VF.CompositeMomReq
import com.ai.fly.base.wup.VF.CompositeMomRsp
import com.dralavo.net.wup.converter.WupMethod
import com.dralavo.net.wup.converter.WupResponse
import com.dralavo.net.wup.converter.WupServant
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/** The moments made with one background template, from the VF servant. */
interface ITmpBgCollectionApi {
    @WupMethod("getCompositeMom")
    @WupServant("vfui")
    @POST("/")
    fun getCompositeMom(@Body req: CompositeMomReq): Observable<WupResponse<CompositeMomRsp>>
}
