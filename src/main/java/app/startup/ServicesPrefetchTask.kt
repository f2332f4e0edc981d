/*
 * An ActivityHandler step that triggers four service calls, each looked up through Axis, and skips
 * any service that resolves to null. It then passes the activity to the listener.
 */
package app.startup

import android.app.Activity
import app.lifecycle.ActivityHandler
import app.lifecycle.ActivityListener
import com.ai.fly.base.service.VFlyApkService
import com.ai.fly.commopt.CommOptExtService
import com.ai.fly.material.edit.WaterService
import com.ai.fly.user.UserService
import tv.athena.core.axis.Axis

class ServicesPrefetchTask : ActivityHandler {
    override fun handle(activity: Activity?, listener: ActivityListener) {
        Axis.getService(CommOptExtService::class.java)?.checkAppShadowShow()
        Axis.getService(UserService::class.java)?.startUnreadTimer()
        Axis.getService(WaterService::class.java)?.checkWaterUpdate()

        Axis.getService(VFlyApkService::class.java)?.asyncFetchApkPath()
        // The listener is notified last, only after all four calls have returned.
        listener.onActivity(activity)
    }
}
