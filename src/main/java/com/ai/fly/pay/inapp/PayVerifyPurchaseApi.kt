/*
 * Posts a VerifyPurchaseReq to the verifyPurchase method of the mvui servant through the WUP
 * converter, and answers with the VerifyPurchaseRsp inside a WupResponse.
 */
package com.ai.fly.pay.inapp

import com.ai.fly.base.wup.VF.VerifyPurchaseReq
import com.ai.fly.base.wup.VF.VerifyPurchaseRsp
import com.dralavo.net.wup.converter.WupMethod
import com.dralavo.net.wup.converter.WupResponse
import com.dralavo.net.wup.converter.WupServant
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

@WupServant("mvui")
interface PayVerifyPurchaseApi {

    @POST("/")
    @WupMethod("verifyPurchase")
    fun verifyPurchase(@Body req: VerifyPurchaseReq): Observable<WupResponse<VerifyPurchaseRsp>>
}
