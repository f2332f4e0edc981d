/*
 * Declares the template material operations that other modules call: opening the background
 * category screen, and requesting a composite collection as a stream of WUP responses.
 */
package com.dralavo.templatemaker

import android.content.Context
import androidx.annotation.Keep
import com.ai.fly.base.wup.VF.CompositeMomReq
import com.ai.fly.base.wup.VF.CompositeMomRsp
import com.dralavo.net.wup.converter.WupResult
import io.reactivex.Observable
import com.dralavo.net.wup.converter.WupResponse

@Keep
interface MaterialComponentService {

    fun launchTmpBgCategoryActivity(context : Context)

    fun getCompositeMom(req: CompositeMomReq): Observable<WupResponse<CompositeMomRsp>>
}
