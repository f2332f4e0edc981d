/*
 * An ActivityHandler step that sets the shared PlayerManager's device id and country before
 * calling init, clears stale video cache files, and then hands the activity to the listener.
 */
package app.startup

import android.app.Activity
import app.lifecycle.ActivityHandler
import app.lifecycle.ActivityListener
import com.ai.fly.base.service.CommonService
import com.ai.fly.utils.CommonUtils2
import com.dralavo.vod.manager.PlayerManager
import tv.athena.core.axis.Axis
import vod.cache.VodVideoCache

class VodInitTask: ActivityHandler {
    override fun handle(activity: Activity?, listener: ActivityListener) {
        PlayerManager.getInstance().setDeviceId(CommonUtils2.getDeviceId())
        // A missing CommonService or a null country gives an empty country string.
        PlayerManager.getInstance().setCountry(Axis.getService(CommonService::class.java)?.getCountry() ?: "")
        PlayerManager.getInstance().init()
        VodVideoCache.clearStaleFiles();
        listener.onActivity(activity)
    }
}
