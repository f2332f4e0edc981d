/*
 * Declares a Retrofit POST to the root path that sends a StorageTokenReq and emits a
 * StorageTokenRsp. It is tagged with servant "commui" and method "getStorageToken" for the WUP
 * converter.
 */
package com.dralavo.storage.upload.gcs.api

import androidx.annotation.Keep
import com.dralavo.common.ZCOMM.StorageTokenReq
import com.dralavo.common.ZCOMM.StorageTokenRsp
import com.dralavo.net.wup.converter.WupMethod
import com.dralavo.net.wup.converter.WupServant
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

@Keep
interface GcsTokenApi {
    @WupServant("commui")
    @WupMethod("getStorageToken")
    @POST("/")
    fun getGcsToken(@Body req: StorageTokenReq): Observable<StorageTokenRsp>
}
