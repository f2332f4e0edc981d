/*
 * getGuidPrefix returns up to the first six characters of the CommonService guid, or an empty
 * string when there is none. reportFailure sends a tagged message to SettingService with a window
 * from 30 minutes before now to 30 minutes after, formatted yyyy-MM-dd HH:mm; at 12:00 that is
 * 11:30 to 12:30.
 */
package app.feedback

import android.text.TextUtils
import app.activity.ActivityChecks
import com.ai.fly.base.service.CommonService
import com.ai.fly.settings.SettingService
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import tv.athena.core.axis.Axis

fun getGuidPrefix(): String {
    return Axis.getService(CommonService::class.java)?.guid.let { guid ->
        if (!TextUtils.isEmpty(guid)) {
            if (guid!!.length >= 6) {
                guid.substring(0, 6)
            } else {
                guid
            }
        } else {
            ""
        }
    }
}

fun reportFailure(msg: String?) {
    // A state of -1 from ActivityChecks skips the report entirely.
    if (ActivityChecks.getState() == -1) return
    val current = Date()
    val start = current.time - 30 * 60 * 1000
    val endTime = current.time + 30 * 60 * 1000
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
    val startTime = sdf.format(start)
    val endText = sdf.format(endTime)
    Axis.getService(SettingService::class.java)
        ?.reportLogToFeedbackSys("#制作页失败日志#$msg", startTime, endText)
}
