/*
 * Registered through ServiceRegister as the IProCallback implementation; opening the result screen
 * forwards the activity and post parameters to ProEditResultActivity.launch.
 */
package com.ai.fly.biz.material.edit.localvideoedit.report

import android.app.Activity
import com.ai.material.pro.IProCallback
import com.ai.material.pro.bean.ProMaterialPostParam
import com.ai.material.pro.post.ProEditResultActivity
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = IProCallback::class)
class ProCallbackImpl : IProCallback {
    override fun gotoResultActivity(activity: Activity, param: ProMaterialPostParam) {
        ProEditResultActivity.launch(activity, param)
    }
}
