package com.ai.material.pro

import android.app.Activity
import com.ai.material.pro.bean.ProMaterialPostParam

/** What the app does with a finished pro edit: opens its result (post) screen. */
interface IProCallback {
    fun gotoResultActivity(activity: Activity, param: ProMaterialPostParam)
}
