/*
 * Declares app-wide Activity tracking: registerActivityLifecycle takes the Application, then
 * callers read the tracked activities and background or foreground-launch state, and open the main
 * screen with a path and string parameters.
 */
package mt.service.ui

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.annotation.Keep
import java.util.ArrayList
import java.util.HashMap

@Keep
interface IActivityLifecycleService {

    fun registerActivityLifecycle(application: Application)

    fun getActivities(): ArrayList<Activity>

    fun existOtherMainActivityInTask(currentActivity: Activity): Boolean

    fun getAppIsBackGround(): Boolean

    fun gotoMainActivity(context: Context, path: String?, params: HashMap<String, String>)

    fun getAppForegroundLaunch(): Boolean
}
