package com.dralavo.templatemaker

import android.content.Context
import androidx.annotation.Keep
import com.ai.fly.base.wup.VF.CompositeMomReq
import com.ai.fly.base.wup.VF.CompositeMomRsp
import com.dralavo.net.wup.converter.WupResult
import io.reactivex.z

/**
 * Its implementation is registered through ServiceRegister. getCompositeMom returns an Rx stream
 * of the wrapped response.
 */
@Keep
interface MaterialComponentService {

    fun launchTmpBgCategoryActivity(context : Context)

    fun getCompositeMom(req: CompositeMomReq): z<WupResult<CompositeMomRsp>>
}
