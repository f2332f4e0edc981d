/*
 * Declares how callers open the feedback screen from an Activity, with or without a type string.
 */
package mt.service.feedback

import android.app.Activity
import androidx.annotation.Keep

@Keep
interface IFeedbackService {

    /**
     * 按类型跳转到意见反馈页面
     */
    fun toFeedbackActivity(activity: Activity, type: String)

    /**
     * 按默认类型跳转到意见反馈页面
     */
    fun toFeedbackActivity(activity: Activity)
}
