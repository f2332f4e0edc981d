/*
 * Implements SettingService, registered through @ServiceRegister so other modules can reach it via
 * Axis. Each call is forwarded to the matching settings screen or helper. gotoSetting does nothing
 * when the activity is null.
 */
package com.ai.fly.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ai.fly.settings.autotest.AutoTestHelper
import io.reactivex.schedulers.Schedulers
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

@ServiceRegister(serviceInterface = SettingService::class)
class SettingServiceImpl : SettingService {

    override fun gotoSetting(activity: Activity?) {
        activity?.let {
            it.startActivity(Intent(it, SettingActivity::class.java))
        }
    }

    override fun gotoFeedback(context: Context?, feedType: Int, content: String?) {
        FeedbackActivity.start(context, feedType, content)
    }

    override fun gotoAuthorityManagementActivity(activity: Activity?) {
        AuthorityManagementActivity.start(activity)
    }

    override fun isAutoTesting(): Boolean {
        return AutoTestHelper.getInstance().isAutoTesting()
    }

    override fun reportLogToFeedbackSys(title: String?, content: String?, picPath: String?) {
        // Nothing is sent unless all three arguments are non-null. The feedback request is
        // subscribed on the io scheduler, and its outcome is not observed.
        if (title != null && content != null && picPath != null) {
            val mFeedbackService = Axis.getService(FeedbackService::class.java)
            mFeedbackService?.feedback(1, title, 1, "", "", "")?.subscribeOn(Schedulers.io())?.subscribe()
        }
    }

}
