package com.ai.fly.settings

import android.app.Activity
import android.content.Context

/** The settings screens and the feedback entry (implemented by SettingServiceImpl). */
interface SettingService {
    fun gotoSetting(activity: Activity?)

    fun gotoFeedback(context: Context?, feedType: Int, content: String?)

    fun gotoAuthorityManagementActivity(activity: Activity?)

    fun isAutoTesting(): Boolean

    fun reportLogToFeedbackSys(title: String?, content: String?, picPath: String?)
}
